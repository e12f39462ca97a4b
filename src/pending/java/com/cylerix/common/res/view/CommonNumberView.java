/*
 * Shows a number of up to six digits as an odometer. Each decimal place is its own RecyclerView
 * column listing the digit strings, and showing a digit means scrolling its column to that digit's
 * row. The layout is inflated in the constructors, but the columns are looked up and given
 * adapters and layout managers in onFinishInflate, and setNumber and setNumberSmoothScroll need
 * that to have run. setNumber jumps instantly, while setNumberSmoothScroll animates through
 * CustomLinerLayoutManager, which aligns the target row to the top of its column.
 */
package com.cylerix.common.res.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.framework.adapter.DefaultRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.ui.common.res.Layouts;
import app.ui.common.res.ViewIds;

public class CommonNumberView extends RelativeLayout {

  /**
   * Columns run from the highest place to the lowest. The upper three are only ever set visible
   * here and never hidden, so their initial visibility comes from the layout.
   */
  public RecyclerView hundredThousandsColumn;
  public RecyclerView tenThousandsColumn;
  public RecyclerView thousandsColumn;
  public RecyclerView hundredsColumn;
  public RecyclerView tensColumn;
  public RecyclerView onesColumn;

  // Digit n sits at position n + digitOffset; the leading entries pad the column.
  public int digitOffset = 2;
  /**
   * Twelve rows: with digitOffset 2, position 2 is digit 0 and position 11 is digit 9, while
   * positions 0 and 1 are padding zeros.
   */
  public String[] digits = new String[]{"0","0","0","1","2","3","4","5","6","7","8","9"};

  public CommonNumberView(Context context) {
    super(context);
    initView();
  }

  public CommonNumberView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public CommonNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  public final void initView() {
    View.inflate(getContext(), Layouts.commonNumberView, this);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    hundredThousandsColumn = findViewById(ViewIds.hundredThousandsColumn);
    tenThousandsColumn = findViewById(ViewIds.tenThousandsColumn);
    thousandsColumn = findViewById(ViewIds.thousandsColumn);
    hundredsColumn = findViewById(ViewIds.hundredsColumn);
    tensColumn = findViewById(ViewIds.tensColumn);
    onesColumn = findViewById(ViewIds.onesColumn);
    // All six adapters read this same list.
    List<String> list = new ArrayList<>();
    for (String string : digits) {
      list.add(string);
    }
    // 90 is the speedFactor each column's smooth scroll uses, meaning milliseconds per inch of
    // travel.
    hundredThousandsColumn.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90));
    hundredThousandsColumn.setAdapter(new NumberAdapter(list));

    tenThousandsColumn.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90));
    tenThousandsColumn.setAdapter(new NumberAdapter(list));

    thousandsColumn.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90));
    thousandsColumn.setAdapter(new NumberAdapter(list));

    hundredsColumn.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90));
    hundredsColumn.setAdapter(new NumberAdapter(list));

    tensColumn.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90));
    tensColumn.setAdapter(new NumberAdapter(list));

    onesColumn.setLayoutManager(new CustomLinerLayoutManager(getContext(), 90));
    onesColumn.setAdapter(new NumberAdapter(list));

    // Every column starts on digit 0, at position digitOffset.
    hundredThousandsColumn.scrollToPosition(digitOffset);
    tenThousandsColumn.scrollToPosition(digitOffset);
    thousandsColumn.scrollToPosition(digitOffset);
    hundredsColumn.scrollToPosition(digitOffset);
    tensColumn.scrollToPosition(digitOffset);
    onesColumn.scrollToPosition(digitOffset);
  }

  /**
   * Splits number into places with division and modulo, and scrolls each column to digitOffset
   * plus its digit; places above the number's length go to 0. Example: 4725 takes the under-10000
   * branch, so ones goes to 2 + 5 = 7, tens to 2 + 472 % 10 = 4, hundreds to 2 + 47 % 10 = 9,
   * thousands to 2 + 4 = 6, and the top two columns to 2.
   */
  public void setNumber(int number) {
    // The branches test the size of number, not its digits, so a number of 1000000 or more matches
    // none and leaves every column where it was.
    if (number < 10) {
      onesColumn.scrollToPosition(digitOffset + number);
      tensColumn.scrollToPosition(digitOffset + 0);
      hundredsColumn.scrollToPosition(digitOffset + 0);
      thousandsColumn.scrollToPosition(digitOffset + 0);
      tenThousandsColumn.scrollToPosition(digitOffset + 0);
      hundredThousandsColumn.scrollToPosition(digitOffset + 0);
    } else if (number < 100) {
      onesColumn.scrollToPosition(digitOffset + number % 10);
      tensColumn.scrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.scrollToPosition(digitOffset + 0);
      thousandsColumn.scrollToPosition(digitOffset + 0);
      tenThousandsColumn.scrollToPosition(digitOffset + 0);
      hundredThousandsColumn.scrollToPosition(digitOffset + 0);
    } else if (number < 1000) {
      onesColumn.scrollToPosition(digitOffset + number % 10);
      tensColumn.scrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.scrollToPosition(digitOffset + number / 100 % 10);
      thousandsColumn.scrollToPosition(digitOffset + 0);
      tenThousandsColumn.scrollToPosition(digitOffset + 0);
      hundredThousandsColumn.scrollToPosition(digitOffset + 0);
    } else if (number < 10000) {
      onesColumn.scrollToPosition(digitOffset + number % 10);
      tensColumn.scrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.scrollToPosition(digitOffset + number / 100 % 10);
      // The thousands column is made visible once the number reaches four digits, and no branch
      // hides it again.
      thousandsColumn.setVisibility(VISIBLE);
      thousandsColumn.scrollToPosition(digitOffset + number / 1000 % 10);
      tenThousandsColumn.scrollToPosition(digitOffset + 0);
      hundredThousandsColumn.scrollToPosition(digitOffset + 0);
    } else if (number < 100000) {
      onesColumn.scrollToPosition(digitOffset + number % 10);
      tensColumn.scrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.scrollToPosition(digitOffset + number / 100 % 10);
      thousandsColumn.setVisibility(VISIBLE);
      thousandsColumn.scrollToPosition(digitOffset + number / 1000 % 10);
      tenThousandsColumn.setVisibility(VISIBLE);
      tenThousandsColumn.scrollToPosition(digitOffset + number / 10000 % 10);
      hundredThousandsColumn.scrollToPosition(digitOffset + 0);
    } else if (number < 1000000) {
      onesColumn.scrollToPosition(digitOffset + number % 10);
      tensColumn.scrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.scrollToPosition(digitOffset + number / 100 % 10);
      thousandsColumn.setVisibility(VISIBLE);
      thousandsColumn.scrollToPosition(digitOffset + number / 1000 % 10);
      tenThousandsColumn.setVisibility(VISIBLE);
      tenThousandsColumn.scrollToPosition(digitOffset + number / 10000 % 10);
      hundredThousandsColumn.setVisibility(VISIBLE);
      hundredThousandsColumn.scrollToPosition(digitOffset + number / 100000 % 10);
    }
  }

  /**
   * Uses the same place arithmetic as setNumber, but each column animates to its row at the speed
   * its CustomLinerLayoutManager sets, snapping the row to the column's top.
   */
  public void setNumberSmoothScroll(int number) {
    if (number < 10) {
      // For a number under 10 the higher columns still scroll to 0, so a column left on another
      // digit by an earlier call rolls back.
      onesColumn.smoothScrollToPosition(digitOffset + number);
      tensColumn.smoothScrollToPosition(digitOffset + 0);
      hundredsColumn.smoothScrollToPosition(digitOffset + 0);
      thousandsColumn.smoothScrollToPosition(digitOffset + 0);
      tenThousandsColumn.smoothScrollToPosition(digitOffset + 0);
      hundredThousandsColumn.smoothScrollToPosition(digitOffset + 0);
    } else if (number < 100) {
      onesColumn.smoothScrollToPosition(digitOffset + number % 10);
      tensColumn.smoothScrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.smoothScrollToPosition(digitOffset + 0);
      thousandsColumn.smoothScrollToPosition(digitOffset + 0);
      tenThousandsColumn.smoothScrollToPosition(digitOffset + 0);
      hundredThousandsColumn.smoothScrollToPosition(digitOffset + 0);
    } else if (number < 1000) {
      onesColumn.smoothScrollToPosition(digitOffset + number % 10);
      tensColumn.smoothScrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.smoothScrollToPosition(digitOffset + number / 100 % 10);
      thousandsColumn.smoothScrollToPosition(digitOffset + 0);
      tenThousandsColumn.smoothScrollToPosition(digitOffset + 0);
      hundredThousandsColumn.smoothScrollToPosition(digitOffset + 0);
    } else if (number < 10000) {
      onesColumn.smoothScrollToPosition(digitOffset + number % 10);
      tensColumn.smoothScrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.smoothScrollToPosition(digitOffset + number / 100 % 10);
      // Visibility flips before the scroll starts, so the newly shown column animates from
      // wherever it last stood.
      thousandsColumn.setVisibility(VISIBLE);
      thousandsColumn.smoothScrollToPosition(digitOffset + number / 1000 % 10);
      tenThousandsColumn.smoothScrollToPosition(digitOffset + 0);
      hundredThousandsColumn.smoothScrollToPosition(digitOffset + 0);
    } else if (number < 100000) {
      onesColumn.smoothScrollToPosition(digitOffset + number % 10);
      tensColumn.smoothScrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.smoothScrollToPosition(digitOffset + number / 100 % 10);
      thousandsColumn.setVisibility(VISIBLE);
      thousandsColumn.smoothScrollToPosition(digitOffset + number / 1000 % 10);
      tenThousandsColumn.setVisibility(VISIBLE);
      tenThousandsColumn.smoothScrollToPosition(digitOffset + number / 10000 % 10);
      hundredThousandsColumn.smoothScrollToPosition(digitOffset + 0);
    } else if (number < 1000000) {
      onesColumn.smoothScrollToPosition(digitOffset + number % 10);
      tensColumn.smoothScrollToPosition(digitOffset + number / 10 % 10);
      hundredsColumn.smoothScrollToPosition(digitOffset + number / 100 % 10);
      thousandsColumn.setVisibility(VISIBLE);
      thousandsColumn.smoothScrollToPosition(digitOffset + number / 1000 % 10);
      tenThousandsColumn.setVisibility(VISIBLE);
      tenThousandsColumn.smoothScrollToPosition(digitOffset + number / 10000 % 10);
      hundredThousandsColumn.setVisibility(VISIBLE);
      hundredThousandsColumn.smoothScrollToPosition(digitOffset + number / 100000 % 10);
    }
  }


  /**
   * Binds each position's string into the digitText view of a number item. It keeps no view state
   * of its own, so rows can be reused freely.
   */
  public class NumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<String> items;

    public NumberAdapter(List<String> items) {
      this.items = items;
    }

    @Override
    public int getItemCount() {
      // Twelve for the list built in onFinishInflate.
      return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      TextView textView = holder.itemView.findViewById(ViewIds.digitText);
      textView.setText(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Inflates against parent without attaching, so RecyclerView adds the row itself and the
      // parent's layout params apply.
      View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.numberItem, parent, false);
      return new DefaultRecyclerViewHolder(view);
    }

  }
}
