package com.yahoo.mobile.client.share.search.data;

import java.io.Serializable;

/**
 * Stand-in for the Yahoo Search SDK's PhotoData (the SDK is not served by any registry): one image
 * result, handed to the image gallery.
 */
public class PhotoData implements Serializable {
}
