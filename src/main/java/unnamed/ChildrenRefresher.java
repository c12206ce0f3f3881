package unnamed;

import android.view.View;

import com.artifex.mupdf.PageView;
import com.artifex.mupdf.ReaderView;

/**
 * Redraws the pages of a reader after the document changed: every page draws itself again, and the page in view also
 * redraws its high-quality patch.
 */
public class ChildrenRefresher implements ReaderView.ViewMapper {
    public final ReaderView readerView;

    public ChildrenRefresher(ReaderView readerView) {
        this.readerView = readerView;
    }

    @Override
    public void applyToView(View view) {
        PageView pageView = (PageView) view;
        pageView.update();
        if (view == readerView.getSelectedView()) {
            pageView.addHq(true);
        }
    }
}
