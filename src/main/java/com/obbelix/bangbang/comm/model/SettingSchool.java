/*
 * Declares no members, so an instance carries information only by its type.
 */
package com.obbelix.bangbang.comm.model;

public class SettingSchool {
}
