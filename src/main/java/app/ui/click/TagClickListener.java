/*
 * Click listener that carries a fixed string tag; the final onClick forwards every click to the
 * subclass's onTagClick.
 */
package app.ui.click;

import android.view.View;

/**
 * 包含Tag的Click监听器
 */
public abstract class TagClickListener implements View.OnClickListener
{
    private String tag;

    public TagClickListener(String tag)
    {
        this.tag = tag;
    }

    public String getTag()
    {
        return tag;
    }

    public abstract void onTagClick(View v);

    @Override
    public final void onClick(View v)
    {
        onTagClick(v);
    }
}
