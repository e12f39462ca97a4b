/*
 * Shows a bottom-anchored dialog that lists the speech languages SpeechTextManager supports and
 * saves the user's pick under the "LanguageConstant_speech_language" config key. showDialog
 * builds, shows and reshapes the window. Showing it runs onCreate, which fills the list from two
 * parallel string arrays and marks the stored language. The item listener then saves the new
 * language, moves the selection flags and closes the dialog. selectedIndex is shared between
 * onCreate, which sets the first selection, and the listener, which compares against it and
 * updates it.
 */
package app.speech.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.function.speech.adapter.LanguageSelectAdapter;
import com.cylerix.function.speech.model.LocaleBean;

import java.util.ArrayList;
import java.util.List;

import app.dialog2.AppDialog;
import app.media.SpeechTextManager;
import app.ui.res.DrawableTints;

public class SpeechLanguageDialog extends AppDialog implements View.OnClickListener {
    public Context context;
    public LinearLayout contentLayout;
    public RecyclerView recyclerView;
    public LanguageSelectAdapter adapter;
    public List<LocaleBean> locales;
    /**
     * Parallel arrays loaded in onCreate: localeNames[i] is the label shown for localeKeys[i].
     */
    public String[] localeNames = null;
    public String[] localeKeys = null;

    /**
     * Pixel height that onCreate forces onto the llMain layout.
     */
    public int height;


    public OnDownloadListener downloadListener;

    public SpeechLanguageDialog(Context context, int height) {
        super(context, R.style.DialogSpeechContent);
        this.context = context;
        this.height = height;
    }


    /**
     * Returns null, without creating a dialog, when the context is an Activity that is finishing
     * or destroyed, so callers must check the result.
     */
    public static SpeechLanguageDialog showDialog(Context context, float dimAmount,int height) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed())
                return null;
        }
        SpeechLanguageDialog dialog = new SpeechLanguageDialog(context,height);
        Window window = dialog.getWindow();
        // Android expects a dim amount from 0, no dimming, to 1, fully dark.
        window.setDimAmount(dimAmount);
        dialog.show();
        // The window attributes are changed after show(), which has already run onCreate and set
        // the content view.
        WindowManager.LayoutParams params = window.getAttributes();
        // The transparent background and zero decor padding let the MATCH_PARENT width reach both
        // screen edges, with the layout supplying its own background.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(params);

        return dialog;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_speech_text_lan);
        AgentEvent.report("identifytext_language");
        AppCompatImageView cancelButton = findViewById(R.id.ivCancel);
        TextView titleTv = findViewById(R.id.tvBottomTitle);
        titleTv.setText(context.getResources().getString(R.string.setting_txt_language));
        View confirmIv = findViewById(R.id.ivSure);
        // There is no confirm step: tapping a row applies the language at once through
        // itemClickListener.
        confirmIv.setVisibility(View.GONE);
        cancelButton.setImageResource(R.drawable.svg_arrowleft_center_1);
        DrawableTints.tintImageViewRes(cancelButton, R.color.t1);
        cancelButton.setOnClickListener(v -> onCancelClick(v));

        contentLayout = (LinearLayout) findViewById(R.id.llMain);
        // The cast requires llMain's parent to be a LinearLayout; the constructor's height
        // replaces the height set in the XML.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.height = height;
        contentLayout.setLayoutParams(layoutParams);

        recyclerView = (RecyclerView) findViewById(R.id.mRvCommonList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        localeNames = context.getResources().getStringArray(R.array.language_value);
        localeKeys = context.getResources().getStringArray(R.array.language_key);
        // When no speech language has been saved, the app's current language counts as the
        // selection.
        String currentLanguage = ConfigMng.getInstance().getString("LanguageConstant_speech_language", LanguageUtil.getCurrentLanguage());
        locales = new ArrayList<>();
        // index counts only the supported languages that end up in the list
        int index = 0;
        // Example: keys {a, b, c} with b unsupported and c stored gives the list [a, c] and a
        // selectedIndex of 1, because index skips b.
        for (int i = 0; i < localeKeys.length; i++) {
            if (SpeechTextManager.isSupportedLanguage(localeKeys[i])) {
                LocaleBean locale = new LocaleBean();
                locale.name = localeNames[i];
                locale.language = localeKeys[i];
                locale.isSelect = localeKeys[i].equals(currentLanguage);
                if (locale.isSelect) {
                    selectedIndex = index;
                }
                index++;
                locales.add(locale);
            }
        }
        adapter = new LanguageSelectAdapter(context, locales);

        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // If no key matches the stored language, selectedIndex keeps its initial -1.
        recyclerView.scrollToPosition(selectedIndex);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses the dialog. Only the aciDownload view also calls downloadListener,
        // which must be set before such a click.
        if (v.getId() == R.id.aciDownload) {
            downloadListener.onDownload();
        }
        dismiss();
    }


    /**
     * Position in locales of the selected entry, or -1 when none has been matched yet.
     */
    public int selectedIndex = -1;

    public LanguageSelectAdapter.ItemClickListener itemClickListener = new LanguageSelectAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, LocaleBean locale) {
            // Picking the language that is already selected changes nothing.
            if (selectedIndex != -1 && selectedIndex < locales.size()
                    && locales.get(selectedIndex).language.equals(locale.language)) {
                return;
            }
            AgentEvent.report("identifytext_language_change");
            // The choice is committed to config before the list changes, so it is kept even though
            // the dialog closes right after.
            ConfigMng.getInstance().putString2("LanguageConstant_speech_language", locale.language);
            ConfigMng.getInstance().commit();
            // This keeps exactly one entry flagged, the tapped one, whatever was flagged before.
            locales.get(position).isSelect = true;
            for (int i = 0, size = locales.size(); i < size; ++i) {
                if (i != position) {
                    locales.get(i).isSelect = false;
                }
            }
            // A full refresh is used because both the old and the new rows change their state.
            adapter.notifyDataSetChanged();
            selectedIndex = position;
            dismiss();
        }
    };

    public interface OnDownloadListener {
        void onDownload();
    }
}
