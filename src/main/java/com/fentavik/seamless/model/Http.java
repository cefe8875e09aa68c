package com.fentavik.seamless.model;

public class Http {

    /**
     * Header and Field are used only as namespaces for the name constants below.
     */
    public class Header {

        public class Field {

            /**
             *  The user-agent request header contains information about the user
             *agent making the request which is usually a web browser but can also be
             *a crawler.
             */
            public static final String USER_AGENT = "User-Agent";

            /**
             * Custom request header names; renaming one changes the header the request carries.
             */
            public static final String DEVICE_LANGUAGE = "S-Device-Language";

            public static final String DEVICE_NAME = "S-Device-Name";

            public static final String AD_ID = "S-Adv-Id";
        }
    }

    public static class Status {

        public static class Code {

            public static final int OK = 200;

            /**
             * 1xx informal<br>
             * The request has been received, continuing process.<br>
             * @param statusCode
             * @return true if informal
             */
            @SuppressWarnings("unused")
            public static boolean isInformal(int statusCode) {
                // Each range check includes its lower bound and excludes the upper:
                // isInformal(100) is true, isInformal(200) is false, and isSuccess(299) is true.
                return (statusCode >= 100 && statusCode < 200);
            }

            /**
             * 2xx success<br>
             * The action was successfully received, understood, and accepted.<br>
             * @param statusCode
             * @return true if success
             */
            @SuppressWarnings("unused")
            public static boolean isSuccess(int statusCode) {
                return (statusCode >= 200 && statusCode < 300);
            }

            /**
             * 3xx redirection<br>
             * Further action must be taken in order to complete the request.<br>
             * @param statusCode
             * @return true if redirection
             */
            @SuppressWarnings("unused")
            public static boolean isRedirection(int statusCode) {
                return (statusCode >= 300 && statusCode < 400);
            }

            /**
             * 4xx client error<br>
             * The request contains bad syntax or cannot be fulfilled.<br>
             * @param statusCode
             * @return true if client error
             */
            @SuppressWarnings("unused")
            public static boolean isClientError(int statusCode) {
                return (statusCode >= 400 && statusCode < 500);
            }

            /**
             * 5xx server error<br>
             * The server failed to fulfill an apparently valid request.<br>
             * @param statusCode
             * @return true if server error
             */
            @SuppressWarnings("unused")
            public static boolean isServerError(int statusCode) {
                // Codes below 100 or at 600 and above match none of these checks.
                return (statusCode >= 500 && statusCode < 600);
            }
        }
    }
}
