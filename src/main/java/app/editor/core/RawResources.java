package app.editor.core;

import com.cylerix.android.videoeditor.R;

/**
 * Raw resources read by id: the speech service account credentials.
 */
public final class RawResources {
    public static final int credentials = R.raw.credentials;
}
