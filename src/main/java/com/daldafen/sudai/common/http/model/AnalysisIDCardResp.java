/*
 * Holds a deserialized response that describes a recognized identity card: top-level text fields,
 * plus three nested beans for a head rectangle, a birthday and legality scores. Gson fills the
 * private fields by name, so the Java fields keep the snake_case JSON keys. @SerializedName covers
 * the two legality keys that contain spaces. There are no setters anywhere in the file. The
 * getters return the stored references directly, so a nested bean is null when its key was missing
 * from the response.
 */
package com.daldafen.sudai.common.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields are written only by reflection-based deserialization, because no constructor or setter
 * assigns them.
 */
public class AnalysisIDCardResp implements Serializable {

    private String request_id;
    private String id_card_number;
    private String name;
    private String side;
    private String gender;
    /**
     * Holds four points, described in HeadRectBean.
     */
    private HeadRectBean head_rect;
    private BirthdayBean birthday;
    private String address;
    private LegalityBean legality;
    private int time_used;
    private String race;

    public String getRace() {
        return race;
    }

    public String getName() {
        return name;
    }

    public int getTime_used() {
        return time_used;
    }

    public String getGender() {
        return gender;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public String getRequest_id() {
        return request_id;
    }

    public BirthdayBean getBirthday() {
        return birthday;
    }

    public LegalityBean getLegality() {
        return legality;
    }

    public String getAddress() {
        return address;
    }

    public HeadRectBean getHead_rect() {
        return head_rect;
    }

    public String getSide() {
        return side;
    }

    /**
     * Four points read from the head_rect object. Each has its own bean type, but all four share
     * the same layout of two doubles, and the JSON keys lt, lb, rt and rb must match the field
     * names.
     */
    public static class HeadRectBean {
        /**
         * lt : {"x":762.5,"y":285.5}
         * lb : {"x":762.5,"y":237.5}
         * rt : {"x":880.5,"y":285.5}
         * rb : {"x":880.5,"y":237.5}
         */

        private LtBean lt;
        private LbBean lb;
        private RtBean rt;
        private RbBean rb;

        public RtBean getRt() {
            return rt;
        }

        public LtBean getLt() {
            return lt;
        }

        public LbBean getLb() {
            return lb;
        }

        public RbBean getRb() {
            return rb;
        }

        /**
         * Has the same shape as the other three point beans: two doubles filled from the x and y
         * keys, which stay 0.0 when a key is absent.
         */
        public static class LtBean {
            /**
             * x : 762.5
             * y : 285.5
             */

            private double x;
            private double y;

            public double getY() {
                return y;
            }

            public double getX() {
                return x;
            }

        }

        public static class LbBean {
            /**
             * x : 762.5
             * y : 237.5
             */

            private double x;
            private double y;

            public double getY() {
                return y;
            }

            public double getX() {
                return x;
            }
        }

        public static class RtBean {
            /**
             * x : 880.5
             * y : 285.5
             */

            private double x;
            private double y;

            public double getY() {
                return y;
            }

            public double getX() {
                return x;
            }
        }

        public static class RbBean {
            /**
             * x : 880.5
             * y : 237.5
             */

            private double x;
            private double y;

            public double getY() {
                return y;
            }

            public double getX() {
                return x;
            }
        }
    }

    /**
     * Day, month and year are kept as strings, so callers must parse them before doing any date
     * arithmetic.
     */
    public static class BirthdayBean {

        private String day;
        private String month;
        private String year;

        public String getYear() {
            return year;
        }

        public String getDay() {
            return day;
        }

        public String getMonth() {
            return month;
        }
    }

    public static class LegalityBean {
        @SerializedName("Temporary ID Photo")
        private float temporaryIdPhoto;

        public float getEdited() {
            return Edited;
        }

        public float getPhotocopy() {
            return Photocopy;
        }

        public float getIdPhoto() {
            return idPhoto;
        }

        public float getScreen() {
            return Screen;
        }

        private float Photocopy;
        @SerializedName("ID Photo")
        private float idPhoto;
        private float Screen;
        private float Edited;

        public float getTemporaryIdPhoto() {
            return temporaryIdPhoto;
        }
    }
}
