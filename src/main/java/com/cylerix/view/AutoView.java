/*
 * Builds a vertical layout that holds a single-line marquee text bubble and a 45 by 45 arrow view.
 * setUpOrDown must run once after construction. It sets the text from a string resource, picks the
 * arrow drawable, computes the arrow's horizontal margins and adds both children: the arrow first
 * when pointing up, the text first otherwise. setLocation can later recompute the arrow margins
 * from the text view's current width and reports the combined size.
 */
package com.cylerix.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylerix.R;
import com.cylerix.view.widgets.ExtTextView;

public class AutoView  extends LinearLayout{
	public boolean isUp;
	public ExtTextView textView;
	public View arrowView;
	public int margin;
	public String text;
	public boolean isRight;
	
	public Paint paint = new Paint();
	
	/**
	 * Left margin used only for an arrow below the text on the isRight side. -1 means unset, and
	 * then the margin derived from textW applies.
	 */
	public int autoMargin = -1;
	
	/**
	 * Fraction of the text width at which setLocation centers the arrow. 0 keeps the current
	 * margin.
	 */
	public double right;
	public void setAutoViewMargin(int margin){
		autoMargin = margin;
	}
	public AutoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		textView = new ExtTextView(context, null);
		textView.setText(text);
		textView.setTextSize(15);
		paint.setTextSize(15);
		paint.setAntiAlias(true);
		textView.setTextColor(getResources().getColor(R.color.black));
		textView.setPadding(8, 8, 8, 8);
		textView.setBackgroundResource(R.drawable.autoview_bg);
		textView.setSingleLine(true);
		textView.setMarqueeRepeatLimit(1);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		arrowView = new View(context);
	}
	
	public TextView getTextView(){
		return textView;
	}
	
	public int[] setLocation(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(45, 45);
		
		if(right!=0){
			// Centers the arrow at right times the text width. A 200 px text with right 0.5 and a
			// 45 px arrow gives margin 100 - 22 = 78.
			margin = (int) (textView.getWidth()*right-arrowView.getWidth()/2);
		}
		
		if (isUp) { // 在上显示

			// isRight measures margin from the left edge. Otherwise the arrow is placed margin
			// plus its 45 px width in from the text's right edge.
			if (isRight) {
				params.setMargins(margin, 0,margin+params.width, params.height);
			} else {
				params.setMargins(textView.getWidth()-margin-45, 0, textView.getWidth()-margin, params.height);
			}
			arrowView.setLayoutParams(params);

			
		} else { // 在下显示

			if(isRight){
				params.setMargins(margin, 0,margin+params.width, params.height);
			}else{
				params.setMargins(textView.getWidth()-margin-45, 0, textView.getWidth()-margin, params.height);
			}

			
			arrowView.setLayoutParams(params);
		}

		// Returns the text width and the text height plus the arrow height, as currently measured.
		return new int[]{textView.getWidth(),textView.getHeight()+arrowView.getHeight()};
	}
	
	public void setUpOrDown(boolean isUp,int textW,int textId,boolean isRight, double right){
		this.isUp = isUp;
		this.isRight = isRight;
		this.right = right;
		// A textW of -1 hides the arrow, though it is still added as a child below.
		if(textW==-1){
			arrowView.setVisibility(View.GONE);
		}
		text = textView.getResources().getString(textId);
		// For example, textW 100 gives margin 78, so an isRight arrow gets left margin 78 and
		// right margin 123.
		margin = textW-22;
		textView.setText(text);

		android.widget.LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textParams);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(45,45);
		if (isUp) { // 在上显示
			arrowView.setBackgroundResource(R.drawable.up);
			if(isRight){
				params.setMargins(margin, 0,margin+params.width, params.height);
			}else{
				params.setMargins(textView.getWidth()-margin-45, 0, textView.getWidth()-margin, params.height);
			}
			arrowView.setLayoutParams(params);
			this.addView(arrowView);
			// The arrow's bottom margin equals its 45 px height. A matching negative top margin on
			// the text cancels it, so the text sits directly under the arrow.
			textParams.setMargins(0, -params.bottomMargin,0,0);
			textView.setLayoutParams(textParams);
			this.addView(textView);

		} else { // 在下显示
			textView.setLayoutParams(textParams);
			this.addView(textView);
			if(isRight){
				// autoMargin replaces only the left margin, and the right margin is then 0.
				if(autoMargin!=-1){
					params.setMargins(autoMargin, 0,0, params.height);
				}else{
					params.setMargins(margin, 0,margin+params.width, params.height);
				}
			}else{
				params.setMargins(textView.getWidth()-margin-45, 0, textView.getWidth()-margin, params.height);
			}
			arrowView.setBackgroundResource(R.drawable.down);
			arrowView.setLayoutParams(params);
			this.addView(arrowView);
		}
	}
}
