/*
 * Provides a password field with a visibility toggle, laid out as a horizontal row. An EditText
 * takes 8 of 10 weight units and an emoji CheckBox takes the other 2. Every constructor calls
 * init, which builds the row and stores the EditText in etPassword, the field all public accessors
 * work on. Checking the box switches the input to visible text and unchecking hides it again,
 * keeping the caret at the end.
 */
package galtatro.blancs.cmr.examen.layout.layout2;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import galtatro.blancs.cmr.R;

public class PasswordInputView extends LinearLayout {

    private  LinearLayout inputLayout;
    private EditText etPassword;
    private CheckBox cbShowPassword;

    public PasswordInputView(Context context) {
        super(context);
        init(context);
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL); // Le layout principal est toujours horizontal
        setGravity(Gravity.CENTER_VERTICAL);
        inputLayout = layout(context);
        addView(inputLayout);
    }

    private  LinearLayout layout(Context context){
        // Création du layout horizontal
         LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Identifiant unique
        linearLayout.setId(generateViewId());

        // Configuration de l'EditText (80% de la largeur)
        EditText editText = new EditText(context);
        // Width 0 with weight 8 against the checkbox's weight 2 gives the field 80% of the row.
        LinearLayout.LayoutParams etParams = new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                8f);
        editText.setLayoutParams(etParams);
        // Identifiant unique
        editText.setId(generateViewId());
        editText.setHint("Mot de passe *");
        editText.setHintTextColor(ContextCompat.getColor(context, R.color.chocolat));

        // The custom cursor drawable is applied only on API 29 and above, where
        // setTextCursorDrawable exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(ContextCompat.getDrawable(context, R.drawable.cursor_color));
        }
        editText.setTextColor(ContextCompat.getColor(context, R.color.black));
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setPadding(12, 12, 12, 12);
        editText.setBackground(null); // Supprime les bordures

        // Configuration de la CheckBox (20% de la largeur)
        CheckBox checkBox = new CheckBox(context);
        LinearLayout.LayoutParams cbParams = new LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                2f);
        checkBox.setLayoutParams(cbParams);
        // Identifiant unique
        checkBox.setId(generateViewId());
        checkBox.setText("\uD83D\uDE48"); // Emoji singe caché
        checkBox.setTextSize(22);
        checkBox.setPadding(8, 8, 8, 8);
        // Removing the button drawable leaves only the emoji text as the tappable toggle.
        checkBox.setButtonDrawable(null); // Supprime la case à cocher par défaut

        // Ajout des vues au layout
        linearLayout.addView(editText);
        linearLayout.addView(checkBox);

        this.etPassword = editText;
        this.cbShowPassword = checkBox;

        // Gestion de l'événement de la CheckBox et des icônes
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Changing the input type resets the selection, so after either branch the caret is
            // moved back to the end of the text.
            if (isChecked) {
                checkBox.setText("👁"); // Emoji œil
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
            } else {
                checkBox.setText("\uD83D\uDE48"); // Emoji singe caché
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Place le curseur à la fin du texte
            etPassword.setSelection(etPassword.getText().length());
        });

        return linearLayout;
    }




    // Méthode pour définir le texte
    public void setText(String text) {
        // The null check covers calls before init; getText_to_string likewise returns an empty
        // string when no field or text exists.
        if(etPassword!=null) {
            etPassword.setText(text);
        }
    }

    /**
     * No null check here, since init assigns etPassword in every constructor.
     */
    public void clearText(){
        etPassword.getText().clear();
    }

    public String getText_to_string(){
        return etPassword != null && etPassword.getText() != null
                ? etPassword.getText().toString()
                : "";
    }

    public void setHint(String hint){
        etPassword.setHint(hint);
    }
}
