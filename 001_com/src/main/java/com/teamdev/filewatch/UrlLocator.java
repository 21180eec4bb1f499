package com.teamdev.filewatch;

import java.util.List;

/**
 * Finds the resources that belong to a library.
 */
interface UrlLocator {

    /**
     * @return a list of {@link ResourceEntry}
     */
    List findLibraryUrls();
}
