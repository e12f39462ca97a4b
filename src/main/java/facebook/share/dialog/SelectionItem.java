/*
 * Data holder for a selectable option's width, height and index. It can push itself to an optional
 * SelectionListener; with a null listener, notification does nothing.
 */
package facebook.share.dialog;

/**
 * 选项
 */

public class SelectionItem {
  public int width;
  public int height;
  public int index;
    public SelectionListener listener;

    public int getHeight(){
        return height;
    }

    public int getWidth(){
        return width;
    }

    public int getIndex(){
        return index;
    }

    /**
     * 通知监听器
     */
    public void notifyListener(){
        if(null != listener){
            listener.onItemChanged(this);
        }
    }
}
