/*
 * Builds a themed Dialog around a layout the caller inflates. The Builder holds a context, message
 * text, content view and cancel flags. inflateContent() loads the layout, and create() fills the
 * message view, installs the content and stretches the window across the screen. inflateContent()
 * must run before create(); otherwise the dialog gets no content view and the message is ignored.
 */
package facebook.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import facebook.share.DialogStyleIds;
import facebook.share.DialogViewIds;

/**
 * 对话框
 */
public class MessageDialog extends Dialog {
    public MessageDialog(Context context){
        super(context);
    }

    /**
     * 构造
     * @param context 上下文
     * @param theme 主题风格
     */
    public MessageDialog(Context context, int theme){
        super(context, theme);
    }

    /**
     * 构造器
     */
    public static class Builder{
        public Context context = null;
        public String message = null;
        public View contentView = null;
        /**
         * Both cancel flags default to true and are applied in create() whether or not there is a
         * content view.
         */
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        /**
         * 初始化
         * @param context 上下文
         */
        public Builder(Context context){
            this.context = context;

        }

        /**
         * 构造对话框
         * @return 对话框
         */
        public MessageDialog create(){
            // Uses DialogStyleIds.dialogStyle as the theme.
            return create(DialogStyleIds.dialogStyle);
        }

        /**
         * 构造对话框
         * @param dialogStyle 对话框风格
         * @return 对话框
         */
        public MessageDialog create(int dialogStyle){
            // Each call builds a new dialog, and the click listener below closes over this
            // instance.
            final MessageDialog dialog = new MessageDialog(context, dialogStyle);
            if(null != contentView){
                TextView messageTextView = (TextView) contentView.findViewById(DialogViewIds.textMessage);
                if(null != messageTextView){
                    // A null or empty message hides the text view; otherwise the message is shown
                    // and tapping it dismisses the dialog.
                    if(TextUtils.isEmpty(message)){
                        messageTextView.setVisibility(View.GONE);
                    }else{
                        messageTextView.setVisibility(View.VISIBLE);
                        messageTextView.setText(message);
                        messageTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }

            if(null != contentView){
                // The content first fills the parent; the attributes below then make the window
                // full width but only as tall as its content.
                dialog.setContentView(contentView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                //修改宽度
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                Window window = dialog.getWindow();
                // Copying the current attributes keeps the theme's window settings, so only width
                // and height change.
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(layoutParams);
            }

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        /**
         * 获取内容视图
         * @return 视图
         */
        public View getContentView(){
            return contentView;
        }

        /**
         * 填充内容
         */
        public void inflateContent(int layoutId){
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root's own layout parameters are not applied, which is why
            // create() supplies them; calling this again replaces the previous view.
            contentView = layoutInflater.inflate(layoutId, null);
        }
    }
}
