/*
 * Declares the package's one custom permission name as a constant.
 */
package com.telbevel.mergehero.cn;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.telbevel.mergehero.cn.permission.MIPUSH_RECEIVE";
    }
}
