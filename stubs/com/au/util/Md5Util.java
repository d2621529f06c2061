// Stand-in for the vendor's file checksum helper: the MD5 of a file's bytes.
package com.au.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

    /** MD5 of the file's content as 32 lower-case hex digits. */
    public static String getFileMd5(File file) throws IOException {
        MessageDigest md5 = DigestUtil.messageDigest("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return DigestUtil.hex(md5.digest());
    }
}
