package com.obbelix.bangbang.common;

/**
 * Constants that the user and camera screens share.
 */
public class Constants {
    /** The setting that holds the picture to attach to a share comment. */
    public static final String SHARE_COMMENT_IMAGE_KEY = "share_comment_image";

    /**
     * The user's sex as the profile stores it: the id of a
     * {@link com.obbelix.bangbang.comm.model.Gender}, as text.
     */
    public static class Gender {
        public static final String GID_FEMALE = String.valueOf(com.obbelix.bangbang.comm.model.Gender.FEMALE.getId());
        public static final String GID_MALE = String.valueOf(com.obbelix.bangbang.comm.model.Gender.MALE.getId());

        /** The label of a stored sex; unspecified for a blank or unknown one. */
        public static int toResId(String sex) {
            int id = com.obbelix.bangbang.comm.model.Gender.UNSPECIFIED.getId();
            try {
                id = Integer.parseInt(sex);
            } catch (NumberFormatException e) {
                // not a number: unspecified
            }
            return com.obbelix.bangbang.comm.model.Gender.fromId(id).getResId();
        }
    }

    public static class Broadcast {
        public static final String USER_PROFILE_INFO_UPDATE =
                com.obbelix.bangbang.config.Constants.BROADCAST_USER_INFO_UPDATED;
    }
}
