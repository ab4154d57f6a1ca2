/*
 * Replacement of the vendored xUtils library (xUtils 2 Selector): from(Class), where(column, op,
 * value), and(column, op, value). DbUtils turns the conditions into SQL with the values as parameters.
 */
package library.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Selector {

    private static final Set<String> OPERATORS =
            new HashSet<String>(Arrays.asList("=", "==", "!=", "<>", "<", "<=", ">", ">=", "LIKE"));

    /** One "column op value" term; the terms are joined with AND. */
    public static final class Condition {
        public final String column;
        public final String op;
        public final Object value;

        Condition(String column, String op, Object value) {
            this.column = column;
            this.op = op;
            this.value = value;
        }
    }

    private final Class<?> entityType;
    private final List<Condition> conditions = new ArrayList<Condition>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Starts the condition list anew */
    public Selector where(String columnName, String op, Object value) {
        conditions.clear();
        conditions.add(condition(columnName, op, value));
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        conditions.add(condition(columnName, op, value));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public List<Condition> getConditions() {
        return Collections.unmodifiableList(conditions);
    }

    private static Condition condition(String columnName, String op, Object value) {
        String operator = op == null ? "" : op.trim().toUpperCase(Locale.US);
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        return new Condition(columnName, operator, value);
    }
}
