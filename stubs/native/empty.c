/* Stand-in for a native library that the code loads but whose functions it never calls itself. */
typedef int stand_in_empty_library;
