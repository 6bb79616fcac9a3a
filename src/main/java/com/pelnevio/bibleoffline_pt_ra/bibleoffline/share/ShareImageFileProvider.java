package com.pelnevio.bibleoffline_pt_ra.bibleoffline.share;

import androidx.core.content.FileProvider;

/**
 * Hands the verse image ShareImageActivity writes (cacheDir/shared/) to the app picked to share
 * it; a class of its own, so its manifest entry stands apart from any other FileProvider.
 */
public class ShareImageFileProvider extends FileProvider {
}
