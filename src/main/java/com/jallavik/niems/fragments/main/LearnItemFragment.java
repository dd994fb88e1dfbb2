/*
 * Loads one learn record through a CursorLoader and shows it as HTML through the inherited launch
 * method, titled with its name. When the row has an id, the detail is wrapped in a main-content
 * div. It is then followed by a list of learns that point back to it and by a collapsible FAQ
 * section, each built from its own raw query. Either added part is an empty string when its query
 * has no rows.
 */
package com.jallavik.niems.fragments.main;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.jallavik.niems.R;
import com.jallavik.niems.Constants;
import com.jallavik.niems.fragments.WebContentActionFragment;
import com.jallavik.niems.providers.DatabaseHandler;
import com.jallavik.niems.utils.CursorUtil;

public class LearnItemFragment extends WebContentActionFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The URI is the only argument and is read back in onCreateLoader, so the fragment can be
     * rebuilt from its arguments.
     */
    public static LearnItemFragment newInstance(Uri contentUri) {
        LearnItemFragment f = new LearnItemFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.CONTENT_URI, contentUri);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loader id 0 is initialised on first use; otherwise it is restarted so the record is
        // queried again.
        Loader<Cursor> loader = getLoaderManager().getLoader(0);
        if(loader == null) {
            getLoaderManager().initLoader(0, null, this);
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        Bundle args = getArguments();
        Uri firstAidUri = args.getParcelable(Constants.CONTENT_URI);

        return new CursorLoader(
            getActivity(),
            firstAidUri,
            null,
            null,
            null,
            null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        String learnId = null;
        String name = null;
        String detail = null;

        // Only the first row is used. With an empty cursor nothing is launched and the action bar
        // title is left unchanged.
        if( cursor.moveToFirst() ){
            learnId = CursorUtil.getString(cursor, "id");
            name  = CursorUtil.getString(cursor, "name");
            detail = CursorUtil.getString(cursor, "detail");

            String firstAidContent = detail;

            // Without an id no related content can be looked up, so the raw detail is launched
            // unwrapped.
            if(learnId != null) {
                String firstAid = buildRelatedFirstAids(learnId);
                String faqs     = buildFaqs(learnId);

                detail = String.format("<div class=\"main-content\">%s</div>", detail);
                firstAidContent = detail + firstAid + faqs;
            }

            launch(name, firstAidContent);
            // Guarded because the loader callback can arrive when no activity is attached, or when
            // the activity has no action bar.
            if (getActivity() != null && getActivity().getActionBar() != null)
                getActivity().getActionBar().setTitle(name);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    protected String buildRelatedFirstAids(String learnId) {
        DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
        SQLiteDatabase db = databaseHandler.openDatabase();

        // Selects learns whose related_learn_id equals this id. The id is written into the SQL
        // text as is, without quotes.
        String sql = String.format(
                "SELECT * " +
                        "FROM learns " +
                        "WHERE related_learn_id = %s",
                learnId
        );
        Cursor cursor = db.rawQuery(sql, null);

        // No related rows means no heading either, so the caller appends an empty string.
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return "";
        }

        String relatedTitle = getActivity().getString(R.string.text_related_first_aid);
        String relatedHtml = String.format("<h2 class=\"title\">%s</h2>", relatedTitle);

        relatedHtml += "<ul class=\"relate-wrapper\">";
        while(cursor.moveToNext()) {
            String id = CursorUtil.getString(cursor, "id");
            String name  = CursorUtil.getString(cursor, "name");
            relatedHtml += String.format(
                "<li><a href=\"content://L%s\">%s</a></li>",
                id,
                name
            );
        }
        relatedHtml += "</ul>";
        cursor.close();
        db.close();

        return relatedHtml;
    }

    protected String buildFaqs(String learnId) {
        DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
        SQLiteDatabase db = databaseHandler.openDatabase();

        String sql = String.format(
                        "SELECT * " +
                        "FROM faqs " +
                        "WHERE related_learn_id = %s " +
                        "ORDER BY weight",
                learnId
        );
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return "";
        }

        String faqTitle = getActivity().getString(R.string.text_faqs);

        // The jQuery script is referenced by a path relative to the page and is placed before the
        // inline script at the end, which uses $.
        String html = "<script type=\"text/javascript\" src=\"/js/jquery.min.js\"></script>";

        html += "<div class=\"faq-wrapper collapse-wrapper\">";
        html += String.format("<h2 class=\"title\">%s</h2>", faqTitle);
        html += "<div class=\"faq\" id=\"content-nav\">";

        // Questions come in ascending weight. Each question is a link followed by its answer div,
        // which is hidden inline so answers start collapsed even before the script runs.
        while (cursor.moveToNext()) {
            String question  = CursorUtil.getString(cursor, "name");
            String answer = CursorUtil.getString(cursor, "answer");

            html += String.format("<div class=\"question\"><a href=\"#\">%s</a></div>", question);
            html += String.format("<div class=\"answer\" style=\"display: none;\">%s</div>", answer);
        }

        html += "</div>";
        html += "</div>";
        cursor.close();
        db.close();

        // Builds an accordion with at most one open answer. Clicking an open question closes it;
        // clicking another question closes whichever is open and slides its own answer down.
        // preventDefault stops the "#" link from moving the page.
        String jQueryFaq =
            "<script type=\"text/javascript\">" +
                "  $(document).ready(function() {" +
                "    $('.answer').hide();" +
                "    $('.question a').click(function(e){" +
                "      if($(this).parent().hasClass('open')) {" +
                "        $(this).parent()" +
                "          .removeClass('open')" +
                "          .next('.answer').slideUp();" +
                "      } else {" +
                "        $(document).find('.open')" +
                "          .removeClass('open')" +
                "          .next('.answer').slideUp();" +
                "        $(this).parent()" +
                "          .addClass('open')" +
                "          .next('.answer').slideDown();" +
                "      }" +
                "      e.preventDefault();" +
                "    });" +
                "  });" +
            "</script>";

        html += jQueryFaq;

        return html;
    }
}
