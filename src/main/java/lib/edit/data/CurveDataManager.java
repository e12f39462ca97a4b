package lib.edit.data;

import android.content.Context;

import com.cylerix.R;
import com.pelvovik.model.CurveInfo;

import java.util.ArrayList;
import java.util.List;

import app.media.AppContext;

/**
 * The curve speed presets: "none" (id 0, no curve) and "custom" (id 1, flat at 1x, to be shaped by hand). Each call
 * gives new instances, so a curve edited on one clip never changes the presets a reset goes back to.
 */
public class CurveDataManager {
    private static final CurveDataManager instance = new CurveDataManager();

    public static CurveDataManager getInstance() {
        return instance;
    }

    public List<CurveInfo> getCurveList() {
        Context context = AppContext.get();
        List<CurveInfo> curves = new ArrayList<>();
        curves.add(new CurveInfo(0, null, context.getString(R.string.none)));
        curves.add(new CurveInfo(1, null, context.getString(R.string.pitch_txt_custom)));
        return curves;
    }
}
