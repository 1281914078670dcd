/*
 * Stand-in for the native libraries MtaNativeCrash, fmod, fmodstudio and msc, which cannot be had:
 * the build makes each of them from this file. They load and do nothing. See README.md.
 */
