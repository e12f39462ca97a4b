/*
 * Lists locales in a RecyclerView with one row per LocaleBean, showing its display name and
 * copying its selected flag onto two indicator views. A tap on a row goes to the optional
 * AdapterCallback with the row position and bean. The adapter never changes selection itself, so
 * the caller must update the beans' selected flags and rebind. Each holder looks up its child
 * views once, when it is created.
 */
package com.pelvovik.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;

import lib.editor.language.bean.LocaleBean;

import java.util.List;

public final class LanguageSelectAdapter extends RecyclerView.Adapter<LanguageSelectAdapter.InnerHolder> {

    public final Context context;
    public final List<LocaleBean> locales;
    public AdapterCallback callback;

    public LanguageSelectAdapter(Context context, List<? extends LocaleBean> localeBeans) {
        super();
        this.context = context;
        // An unchecked cast of the caller's list. It is stored, not copied, so the caller's later
        // changes show up here once the adapter is notified.
        this.locales = (List<LocaleBean>) localeBeans;
    }

    @Override
    public int getItemCount() {
        return locales.size();
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, final int position) {
        final LocaleBean locale = locales.get(position);
        TextView tv_locale = holder.getLabel();
        // findViewById returns null when the layout lacks tv_locale, so the label is null-checked
        // before use.
        if (tv_locale != null) {
            tv_locale.setText((locale.displayName));
        }
        holder.getOutView().setSelected(locale.selected);
        holder.getInView().setSelected(locale.selected);
        // A new listener is made on each bind and captures this bind's position and bean. The
        // callback is read when the click happens, so a callback set after binding still gets
        // clicks, and a null callback drops them.
        holder.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (callback != null) {
                    callback.onLocaleSelected(position, locale);
                }
            }
        });
    }

    @Override
    public LanguageSelectAdapter.InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageSelectAdapter.InnerHolder(LayoutInflater.from(context).inflate(R.layout.item_speech_language_select, parent, false));
    }

    public final void setAdapterCallback(AdapterCallback adapterCallback) {
        callback = adapterCallback;
    }

    public interface AdapterCallback {
        void onLocaleSelected(int position, LocaleBean locale);
    }

    public static final class InnerHolder extends RecyclerView.ViewHolder {
        public TextView label;
        public View rootView, inView, outView;

        public InnerHolder(View itemView) {
            super(itemView);
            View findViewById = itemView.findViewById(R.id.tv_locale);
            this.label = (TextView) findViewById;

            View viewOut = itemView.findViewById(R.id.vOut);
            this.outView = viewOut;

            View viewIn = itemView.findViewById(R.id.vIn);
            this.inView = viewIn;

            // The item was inflated without attaching to the parent, so it has no parent yet and
            // getRootView returns itemView itself.
            this.rootView = itemView.getRootView();
        }

        public final View getInView() {
            return inView;
        }

        public final TextView getLabel() {
            return label;
        }

        public final View getOutView() {
            return outView;
        }

        public final View getRoot() {
            return rootView;
        }
    }
}
