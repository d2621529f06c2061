/*
 * Four animation states: moving left, moving right, idle, and mid-animation.
 */
package com.obbelix.bangbang.api;

public enum AnimState
{
  ANIM_LEFT,
  ANIM_RIGHT,
  ANIM_NONE,
  ANIMATING
}
