/*
 * Item-click listener holding a string tag fixed at construction; the final onItemClick passes
 * parent, view, position and id unchanged to onTagItemClick, where subclasses handle clicks and
 * can read the tag through getTag.
 */
package app.ui.click;

import android.view.View;
import android.widget.AdapterView;

/**
 * 包含Tag的ItemClick监听器
 */
public abstract class TagItemClickListener implements AdapterView.OnItemClickListener
{
    private String tag;

    public TagItemClickListener(String tag)
    {
        this.tag = tag;
    }

    public String getTag()
    {
        return tag;
    }

    public abstract void onTagItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        onTagItemClick(parent, view, position, id);
    }
}
