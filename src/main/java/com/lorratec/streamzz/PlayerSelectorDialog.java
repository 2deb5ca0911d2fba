/*
 * Shows a dialog that offers video players in a grid and tells a listener which player id was
 * picked. The id is reported once the dialog is dismissed, and -1 is reported when it closes
 * without a button press or fails to show. "Always" also saves the id as the default player
 * preference, while "Just Once" reports it without saving.
 */
package com.lorratec.streamzz;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PlayerSelectorDialog {
    private Context context;

    public PlayerSelectorDialog(Context context) {
        this.context = context;
    }

    public void show(final PlayerChoiceListener listener, boolean isVOD) {
        // One-element arrays let the button listeners record a result that the dismiss listener
        // reads later.
        final boolean[] gotResult = {false};
        final PlayerOption[] selectedPlayer = new PlayerOption[1];

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Choose Player");
        View view = View.inflate(context, R.layout.player_selector_grid_layout, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridview_players);
        final List<PlayerOption> players = new ArrayList<>();
        // The ids passed to the listener and saved to preferences are 0, 2, 3 and 4. VOD also adds
        // 5 and 6.
        players.add(new PlayerOption(0,"MX Player",R.drawable.ic_mx));
        players.add(new PlayerOption(2,"XMTV Player",R.drawable.ic_xmtv));
        players.add(new PlayerOption(3,"Vitamio Player",R.drawable.ic_vitamio));
        players.add(new PlayerOption(4,"VLC Player",R.drawable.ic_vlc));
        if (isVOD){
            players.add(new PlayerOption(5,"LocalCast Player",R.drawable.ic_localcast));
            players.add(new PlayerOption(6,"WebCast Player",R.drawable.ic_webcast));
        }
        final PlayerGridAdapter adapter = new PlayerGridAdapter(context, players);
        gridView.setAdapter(adapter);
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gridView.setSelection(0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the highlighted position, and both buttons read the player
                // from it.
                adapter.setSelectedPosition(position);
            }
        });
        // The buttons get null listeners here and are wired in onShow instead, because getButton
        // returns the buttons only after the dialog is shown.
        builder.setView(view)
                .setPositiveButton("Always",null)
                .setNegativeButton("Just Once",null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int selectedPosition = adapter.getSelectedPosition();
                        selectedPlayer[0] = players.get(selectedPosition);
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit().putString(context.getString(R.string.key_default_player),""+selectedPlayer[0].getId()).apply();
                        Toast.makeText(context,"Video player can be changed in the app settings",Toast.LENGTH_LONG).show();
                        gotResult[0] = true;
                        dialog.dismiss();
                    }
                });
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int selectedPosition = adapter.getSelectedPosition();
                        selectedPlayer[0] = players.get(selectedPosition);
                        gotResult[0] = true;
                        dialog.dismiss();
                    }
                });
            }
        });

        // Dismissal runs for button presses and for any other close. gotResult tells them apart,
        // so the listener is called once per dismissal.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (gotResult[0]){
                    listener.onPlayerSelected(selectedPlayer[0].getId());
                }else listener.onPlayerSelected(-1);
            }
        });
        // If showing throws, no dismissal follows, so the listener is sent -1 here.
        try {
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
            listener.onPlayerSelected(-1);
        }
    }

    public interface PlayerChoiceListener {
        void onPlayerSelected(int playerId);
    }
}
