/*
 * Two int resource id constants; secondId takes its value from the generated R.attr.colorPrimary.
 */
package app.ui;

import com.cylerix.android.videoeditor.R;

/**
 * Resource id constants.
 *
 */
public final class StyleIds {

  public static final int firstId = 2130968646;
  public static final int secondId = R.attr.colorPrimary;

}
