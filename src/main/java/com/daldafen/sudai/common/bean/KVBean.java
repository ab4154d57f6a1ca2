/*
 * A selectable option with a fixed numeric id and a name. It sorts by id and keeps a mutable
 * selected flag that plays no part in ordering.
 */
package com.daldafen.sudai.common.bean;

/**
 * 选项(编号和名称), 按编号排序
 */
public class KVBean implements Comparable<KVBean> {

    private final int id;
    private final String name;
    private boolean selected;

    public KVBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(KVBean other) {
        // Integer.compare avoids the overflow that subtracting the ids could cause, for example id
        // 1 against Integer.MIN_VALUE.
        return Integer.compare(id, other.id);
    }
}
