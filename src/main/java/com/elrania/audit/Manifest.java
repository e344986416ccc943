/*
 * Holds the app's custom permission names as string constants, each prefixed with the app package,
 * grouped under a nested permission class.
 */
package com.elrania.audit;

public final class  Manifest {
    public final static class permission {
        public final static String MIPUSH_RECEIVE = "com.elrania.audit.permission.MIPUSH_RECEIVE";
        public final static String PUSH_PROVIDER = "com.elrania.audit.permission.PUSH_PROVIDER";
        public final static String PUSH_WRITE_PROVIDER = "com.elrania.audit.permission.PUSH_WRITE_PROVIDER";
        public final static String PROCESS_PUSH_MSG = "com.elrania.audit.permission.PROCESS_PUSH_MSG";
    }
}
