/*
 * Shows a sorted list of file names received in the launching intent and returns the one the user
 * picks. The names and their directory arrive as extras. A tap on a row enables the Open and
 * Delete buttons. Open sends the checked name back as the result and closes, while a long press on
 * Delete removes the checked file from disk and from the list. Both actions read the ListView's
 * checked position rather than the row passed to the item listener.
 */
package com.garmeren.snets.fullcolorledapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class FileListActivity extends Activity {

    /**
     * Name list from the intent; the adapter is built over this list, and the delete handler
     * checks positions against its size.
     */
    private ArrayList<String> m_fileList = null;
    /**
     * Prefix joined directly to a file name when deleting, so it must end with a path separator.
     */
    private String m_FileDirPath = "";

    private ArrayAdapter<String> m_savedFileArrayAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_file_list);

        DisplayMetrics disp = getResources().getDisplayMetrics();
        // Sizes the window to 80% of screen width and half of its height.
        getWindow().setLayout((int) (disp.widthPixels * 0.8), (int) (disp.heightPixels * 0.5));

        Intent intent = getIntent();
        m_fileList = intent.getStringArrayListExtra("SelectFileList");
        m_FileDirPath = intent.getStringExtra("FileDirPath");

        m_savedFileArrayAdapter = new ArrayAdapter<String>(this, R.layout.file_name, m_fileList);

        //--- 昇順でソート
        m_savedFileArrayAdapter.sort(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Plain String order by character code, so "B" sorts before "a" and "file10"
                // before "file2".
                return lhs.compareTo(rhs);
            }
        });
        // Find and set up the ListView for the saved files
        ListView savedFileListView = findViewById(R.id.saved_files);
        savedFileListView.setAdapter(m_savedFileArrayAdapter);
        savedFileListView.setOnItemClickListener(mFileClickListener);
        // Inflates row 0 only to measure one row, so the list must hold at least one name or this
        // call fails.
        View item = m_savedFileArrayAdapter.getView(0, null, savedFileListView);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Makes the ListView tall enough for every row, e.g. 5 rows of 48 pixels give 240; every
        // row is assumed to have the first row's height.
        int height = (item.getMeasuredHeight() * m_savedFileArrayAdapter.getCount()) ;
        savedFileListView.getLayoutParams().height = height;

        TextView txtOpen = findViewById(R.id.FileOpen);
        TextView txtDelete = findViewById(R.id.FileDelete);
        txtOpen.setOnClickListener(m_OpenOnClickListener);
        txtDelete.setOnLongClickListener(m_DeleteOnLongClickListener);

    }

    // The on-click listener for the items in the file list
    private OnItemClickListener mFileClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {

            v.setSelected(true);

            TextView txtOpen = findViewById(R.id.FileOpen);
            TextView txtDelete = findViewById(R.id.FileDelete);
            // Both actions become available once any row is tapped, and the delete path turns them
            // off again.
            txtOpen.setEnabled(true);
            txtDelete.setEnabled(true);
        }
    };

    private OnClickListener m_OpenOnClickListener = new OnClickListener() {
        public void onClick(View v) {

            ListView savedFileListView = findViewById(R.id.saved_files);

            // Uses the list's checked position, not the tapped row, to pick the name to return.
            int nSelectedId = savedFileListView.getCheckedItemPosition();
            String strFilename = m_savedFileArrayAdapter.getItem(nSelectedId).toString();

            // Return the result.
            Intent intent = new Intent();
            intent.putExtra("SelectedFileName", strFilename);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };
    private OnLongClickListener m_DeleteOnLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            ListView savedFileListView = findViewById(R.id.saved_files);

            int nSelectedId = savedFileListView.getCheckedItemPosition();
            // Ignores the press when nothing is checked (negative position) or when the position
            // lies past the end of the list.
            if(nSelectedId >= 0 && nSelectedId < m_fileList.size()) {
                String strFilename = m_savedFileArrayAdapter.getItem(nSelectedId).toString();

                File file = new File(m_FileDirPath + strFilename);
                // Only an existing file is deleted and dropped from the list; a missing file
                // leaves the list and the buttons unchanged.
                if (file.exists()) {
                    // ファイルを削除
                    file.delete();
                    // Removes the first matching name from the adapter's list, so the shown rows
                    // match the files left on disk.
                    m_savedFileArrayAdapter.remove(strFilename);
                    m_savedFileArrayAdapter.notifyDataSetChanged();

                    TextView txtOpen = findViewById(R.id.FileOpen);
                    TextView txtDelete = findViewById(R.id.FileDelete);
                    // The checked position no longer names a file, so both actions stay off until
                    // another row is tapped.
                    txtOpen.setEnabled(false);
                    txtDelete.setEnabled(false);

                }
            }
            // Reports the long press as consumed, so it is not also handled as an ordinary click.
            return true;
        }
    };
}
