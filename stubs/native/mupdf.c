/*
 * Stand-in for the native MuPDF renderer, libmupdf.so, which the app loads through ReLinker as the
 * library "mupdf". A renderer is not rebuilt: this library is empty, so that loading it succeeds and
 * the app's PDF paths run through the Java stand-in stubs/java/com/artifex/mupdf/MuPDFCore.java.
 * The build compiles it with the host's gcc into target/native/ (java.library.path of tests and ./start).
 */
int mupdf_stand_in = 1;
