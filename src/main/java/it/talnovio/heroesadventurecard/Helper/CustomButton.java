package it.talnovio.heroesadventurecard.Helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button that the difficulty arrows of the class dialog use: their touch listeners handle the hold
 * and then call performClick() on release.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
