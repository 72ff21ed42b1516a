/*
 * LibraryLoader that loads a library by name through System.loadLibrary and ignores both the flags
 * and the constructor argument.
 */
package nativelib;

import loading.LibraryLoader;

public class NativeLibraryLoader implements LibraryLoader {
	public NativeLibraryLoader(final int i) {}

	@Override
	public boolean load(final String name, final int flags) {
		System.loadLibrary(name);
		return true;
	}
}
