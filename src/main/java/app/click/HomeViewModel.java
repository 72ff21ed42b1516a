package app.click;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.emoji.EmojiCombo;

/**
 * Activity-scoped state of the home screen: the combo to show when it is next created.
 */
public final class HomeViewModel extends ViewModel {
	public final MutableLiveData<EmojiCombo> selectedEmoji = new MutableLiveData<>();
}
