/*
 * Lists patch files, each given by a name, a data string and an MD5 checksum, all as public
 * fields.
 */
package com.obbelix.bangbang.model;

import java.io.Serializable;
import java.util.List;

public class PatchInfo extends BBObject {

    private static final long serialVersionUID = -5676081136525356299L;

    public List<Patch> fileList;

    public static class Patch implements Serializable {
        private static final long serialVersionUID = -2175811014385231010L;
        public String data;
        public String md5;
        public String name;
    }

}
