package com.velnenor.swup.network.proxy.win32;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * Superclass for a file/directory traverser.
 * The traversal is done depth first.
 * On each file or directory, the corresponding hook method is called, onFile or onDirectory.
 */
class FileTraversal {

    /**
     * <p>
     * Traverses a file tree using the depth-first approach.
     * </p>
     *
     * @param pFile The root element where the traversal starts. If a directory is specified, the directory is
     *            handled before its children. If a file is specified, only that file is visited.
     */
    public final void traverse(final File pFile) throws IOException {
        if (pFile.isDirectory()) {
            onDirectory(pFile);
            final File[] vChilds = pFile.listFiles();

            if (vChilds != null) {
                for (final File file : vChilds) {
                    traverse(file);
                }
            }
        } else {
            onFile(pFile);
        }
    }

    /**
     * Invoked for a directory in the directory tree.
     */
    public void onDirectory(final File pDir) {
        // Default implementation is to do nothing
    }

    /**
     * Invoked for a file in tree.
     */
    public void onFile(final File pFile) {
        // Default implementation is to do nothing
    }
}
