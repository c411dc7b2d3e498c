package com.zalvino.blockbox.bbuserinterface;

/**
 * {@link IBBDialogListener}: hears the clicks on a {@link BBDialog}'s buttons.
 */
public interface IBBDialogListener {

	void onFirstButtonClicked(BBDialog dialog);

	void onSecondButtonClicked(BBDialog dialog);
}
