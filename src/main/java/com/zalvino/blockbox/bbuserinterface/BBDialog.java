package com.zalvino.blockbox.bbuserinterface;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.blockbox.R;
import com.zalvino.blockbox.bbcommon.exception.BBContextNotProvidedException;
import com.zalvino.blockbox.bbcommon.log.BBLog;
import com.zalvino.blockbox.bbsystem.BBDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a general BBDialog. Dialogs may be used to show messages to the user. A variety of attributes may be set on the
 * BBDialog. This includes positioning, sizing, styling, and adding of text. This class is inherently meant to be reusable. I.e. to show the same
 * type of BBDialog multiple times throughout the application. However, it is not limited to that. The BBDialog may be created, configured,
 * shown, and dismissed as desired, and then it may also be recreated using the same BBDialog object by simply reconfiguring and showing it
 * again.
 * 
 * The simplest usage is to init the BBDialog and then call the show method. Using all defaults makes for a fairly generic BBDialog.
 * However, this may suffice for many cases where only the text displayed be changed. Configuring all properties of the BBDialog provides
 * the greatest level of customization available. That said, as stated above it is reusable. It is not necessary to configure all the
 * properties each time. The BBDialog may initially be configured and then later only those attributes need be reconfigured. If you init the
 * BBDialog but do not configure any properties and then reshow it multiple times, these properties will default to whatever the programmer
 * set them to last time they were set. If they were never set, then they are set to the defaults.
 * 
 * To respond to the onscreen buttons register an IBBDialogListener and listen.
 * 
 * A BBDialog can support up to two buttons. If it supports more than two buttons please implement by adding a second BBDialog on top. Also,
 * there is no ability to create a BBDialog with a button alone (no text). Your implementation of the buttons may be as a label. However, the
 * button functionality does remain. Simply set text color and background color the same.
 * 
 * There are two levels of overloaded init method. One initializes without any view/style configurations. The other initializes while
 * configuring all properties. If you need to configure only some properties, init using the one with no configurations and configure the
 * properties you desire individually.
 * 
 *
 */
public class BBDialog {

    protected static final String TAG = "BBDialog";

    /**
     * Replaced on every show() and cleared by dismiss() on the main looper. It is null before the
     * first show() and after a dismiss.
     */
    protected Dialog mDialog;

    /* Dialog Listeners */

    protected List<IBBDialogListener> mDialogListenerList;

    /**
     * This lock guards the listener list during add, remove and button click dispatch.
     */
    protected final Object mDialogListenerListSyncObj = new Object();

    /* View/Style Configurations */

    protected Point mPosition;
    /**
     * Every configuration field is boxed, and null means not configured. The getters for values
     * that have defaults replace null with the default and store it. After the first show(), those
     * defaults therefore behave as if they had been set.
     */
    protected Integer mWidth;
    protected Integer mHeight;
    protected Integer mMinimumWidth;
    protected Integer mMinimumHeight;

    protected String mTitleText;
    protected Typeface mTitleTextFont;
    protected Float mTitleTextSize;
    protected Integer mTitleTextColor;
    protected String mText;
    protected Typeface mTextFont;
    protected Float mTextSize;
    protected Integer mTextColor;
    protected Integer mBackgroundColor;
    protected Drawable mBackgroundImage;

    protected Integer mPadding;
    protected Integer mPaddingLeft;
    protected Integer mPaddingRight;
    protected Integer mPaddingBottom;
    protected Integer mPaddingTop;
    protected Integer mTitleTextPadding;
    protected Integer mTextButtonPadding;
    protected Integer mFirstButtonSecondButtonPadding;
    protected Integer mMargin;
    protected Integer mMarginLeft;
    protected Integer mMarginRight;
    protected Integer mMarginBottom;
    protected Integer mMarginTop;

    protected Boolean mShowBorder;
    protected Integer mBorderColor;
    protected Integer mBorderWidth;

    /**
     * After a read through getNumberOfButtons() this is clamped to the range 0 to 2. The default
     * is 1.
     */
    protected Integer mNumberOfButtons;

    protected String mFirstButtonText;
    protected String mSecondButtonText;

    protected Typeface mButtonTextFont;
    protected Float mButtonTextSize;
    protected Integer mButtonTextColor;
    protected Integer mButtonBackgroundColor;
    protected Drawable mButtonBackgroundImage;

    /**
     * Controls whether the full screen background uses the layover colour. The full screen layout
     * itself is always added behind the dialog frame.
     */
    protected Boolean mShowFullScreenLayover;
    protected Integer mFullScreenLayoverColor;

    /**
     * Constructor used to init BBDialog.
     */
    protected BBDialog() {

    }

    /**
     * Constructor used to init BBDialog.
     * 
     * @param titleText
     *            The title text to use for the dialog.
     * 
     * @param text
     *            The text to use for the dialog.
     * @param numberOfButtons
     *            The number of buttons.
     * @param firstButtonText
     *            The text of the dialog's first button.
     * @param secondButtonText
     *            The text of the dialog's second button.
     */
    protected BBDialog(Point position,
                       Integer width,
                       Integer height,
                       Integer minimumWidth,
                       Integer minimumHeight,
                       String titleText,
                       Typeface titleTextFont,
                       Float titleTextSize,
                       Integer titleTextColor,
                       String text,
                       Typeface textFont,
                       Float textSize,
                       Integer textColor,
                       Integer backgroundColor,
                       Drawable backgroundImage,
                       Integer padding,
                       Integer paddingLeft,
                       Integer paddingRight,
                       Integer paddingTop,
                       Integer paddingBottom,
                       Integer titleTextPadding,
                       Integer textButtonPadding,
                       Integer firstButtonSecondButtonPadding,
                       Integer margin,
                       Integer marginLeft,
                       Integer marginRight,
                       Integer marginTop,
                       Integer marginBottom,
                       Boolean showBorder,
                       Integer borderColor,
                       Integer borderWidth,
                       Integer numberOfButtons,
                       String firstButtonText,
                       String secondButtonText,
                       Typeface buttonTextFont,
                       Float buttonTextSize,
                       Integer buttonTextColor,
                       Integer buttonBackgroundColor,
                       Drawable buttonBackgroundImage,
                       Boolean showFullScreenLayover,
                       Integer fullScreenLayoverColor) {

        // The values are stored exactly as given. Any null is treated as not configured, and the
        // getters fill in the default when it is first read.
        mPosition = position;
        mWidth = width;
        mHeight = height;
        mMinimumWidth = minimumWidth;
        mMinimumHeight = minimumHeight;
        mTitleText = titleText;
        mTitleTextFont = titleTextFont;
        mTitleTextSize = titleTextSize;
        mTitleTextColor = titleTextColor;
        mText = text;
        mTextFont = textFont;
        mTextSize = textSize;
        mTextColor = textColor;
        mBackgroundColor = backgroundColor;
        mBackgroundImage = backgroundImage;
        mPadding = padding;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
        mPaddingBottom = paddingBottom;
        mPaddingTop = paddingTop;
        mTitleTextPadding = titleTextPadding;
        mTextButtonPadding = textButtonPadding;
        mFirstButtonSecondButtonPadding = firstButtonSecondButtonPadding;
        mMargin = margin;
        mMarginLeft = marginLeft;
        mMarginRight = marginRight;
        mMarginBottom = marginBottom;
        mMarginTop = marginTop;
        mShowBorder = showBorder;
        mBorderColor = borderColor;
        mBorderWidth = borderWidth;
        mNumberOfButtons = numberOfButtons;
        mFirstButtonText = firstButtonText;
        mSecondButtonText = secondButtonText;
        mButtonTextFont = buttonTextFont;
        mButtonTextSize = buttonTextSize;
        mButtonTextColor = buttonTextColor;
        mButtonBackgroundColor = buttonBackgroundColor;
        mButtonBackgroundImage = buttonBackgroundImage;
        mShowFullScreenLayover = showFullScreenLayover;
        mFullScreenLayoverColor = fullScreenLayoverColor;
    }

    /**
     * Method used to create a BBDialog. Configuration of the dialog must be done before show. Configure properties using the various setters
     * in their respective units.
     * 
     * @return The configurable BBDialog.
     */
    public static BBDialog initDialog() {
        // Every field starts as null, so each getter returns its default until it is set.
        return new BBDialog();
    }

    /**
     * Method used to create a BBDialog.
     * 
     * @param titleText
     *            The title text to display. Null or empty string disables title text for this dialog.
     * @param text
     *            The text to display. Null or empty string disables text for this dialog.
     * @param numberOfButtons
     *            The number of buttons for the dialog. Supported nmuber of buttons in scope is either one or two.
     * @param firstButtonText
     *            The text to display on the first button.
     * @param secondButtonText
     *            The text to display on the second button (if applicable).
     * @return The configurable BBDialog.
     */
    public static BBDialog initDialog(String titleText,
                                      String text,
                                      int numberOfButtons,
                                      String firstButtonText,
                                      String secondButtonText) {
        // Only the texts and the button count are configured. Everything else falls back to the
        // getter defaults when first read.
        return new BBDialog(null,
                            null,
                            null,
                            null,
                            null,
                            titleText,
                            null,
                            null,
                            null,
                            text,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            numberOfButtons,
                            firstButtonText,
                            secondButtonText,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);
    }

    /**
     * Method used to create a BBDialog.
     * 
     * @param position
     *            The position to place the top left corner of the dialog. Origin is top left corner of screen and position may be
     *            referenced in density independent pixels.
     * @param width
     *            The width of the dialog in density independent pixels.
     * @param height
     *            The height of the dialog in density independent pixels.
     * @param minimumWidth
     *            the minimum width of the dialog in density independent pixels.
     * @param minimumHeight
     *            the minimum height (in density independent pixels) of the dialog.
     * @param titleText
     *            The title text to display. Null or empty string disables title text for this dialog.
     * @param text
     *            The text to display. Null or empty string disables text for this dialog.
     * @param showBorder
     *            The boolean to show the border.
     * @param numberOfButtons
     *            The number of buttons for the dialog. Supported nmuber of buttons in scope is either one or two. Additional number of
     *            buttons can be implemented by layering multiple BBDialogs.
     * @param firstButtonText
     *            The text to display on the first button.
     * @param secondButtonText
     *            The text to display on the second button (if applicable).
     * @param showFullScreenLayover
     *            Show full screen layover when dialog is shown.
     * @return The configurable BBDialog.
     */
    public static BBDialog initDialog(Point position,
                                      int width,
                                      int height,
                                      int minimumWidth,
                                      int minimumHeight,
                                      String titleText,
                                      String text,
                                      boolean showBorder,
                                      int numberOfButtons,
                                      String firstButtonText,
                                      String secondButtonText,
                                      boolean showFullScreenLayover) {
        // Width, height and the minimum sizes are primitives, so they are always set. To get
        // content sized width or height, pass ViewGroup.LayoutParams.WRAP_CONTENT. A value of 0 is
        // passed to layout as 0.
        return new BBDialog(position,
                            width,
                            height,
                            minimumWidth,
                            minimumHeight,
                            titleText,
                            null,
                            null,
                            null,
                            text,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            showBorder,
                            null,
                            null,
                            numberOfButtons,
                            firstButtonText,
                            secondButtonText,
                            null,
                            null,
                            null,
                            null,
                            null,
                            showFullScreenLayover,
                            null);
    }

    /**
     * Method used to create a BBDialog.
     * 
     * @param position
     *            The position to place the top left corner of the dialog. Origin is top left corner of screen and position may be
     *            referenced in density independent pixels.
     * @param width
     *            The width of the dialog in density independent pixels.
     * @param height
     *            The height of the dialog in density independent pixels.
     * @param minimumWidth
     *            the minimum width of the dialog in density independent pixels.
     * @param minimumHeight
     *            the minimum height (in density independent pixels) of the dialog.
     * @param titleText
     *            The title text to display. Null or empty string disables title text for this dialog.
     * @param titleTextFont
     *            The title text font.
     * @param titleTextSize
     *            The title text size (in scaled pixels independent of display density).
     * @param titleTextColor
     *            The title text color.
     * @param text
     *            The text to display. Null or empty string disables text for this dialog.
     * @param textFont
     *            The text font.
     * @param textSize
     *            The text size (in scaled pixels independent of display density).
     * @param textColor
     *            The text color.
     * @param backgroundColor
     *            The background color.
     * @param backgroundImage
     *            The background image.
     * @param padding
     *            The padding (in density independent pixels). If sides are not configured individually,
     *            this padding will be applied to all sides. Padding defines the space from the dialog to its border.
     * @param paddingLeft
     *            The padding for the left-most side to override the general padding.
     * @param paddingRight
     *            The padding for the right-most side to override the general padding.
     * @param paddingTop
     *            The padding for the top-most side to override the general padding.
     * @param paddingBottom
     *            The padding for the bottom-most side to override the general padding.
     * @param titleTextPadding
     *            The padding between title text and the text (in density independent pixels).
     * @param textButtonPadding
     *            The padding between the text and the button (in density independent pixels).
     * @param firstButtonSecondButtonPadding
     *            The padding between the first button and the second button. This is ignored if only one button is present.
     * @param margin
     *            The margin (in pixels). If sides are not configured individually, this
     *            margin will be applied to all sides. Padding defines the space from the outer edge of the view to the dialog.
     * @param marginLeft
     *            The margin for the left-most side to override the general margin..
     * @param marginRight
     *            The margin for the right-most side to override the general margin..
     * @param marginTop
     *            The margin for the top-most side to override the general margin..
     * @param marginBottom
     *            The margin for the bottom-most side to override the general margin..
     * @param showBorder
     *            The boolean to show the border.
     * @param borderColor
     *            The border color.
     * @param borderWidth
     *            The border width (in density independent pixels).
     * @param numberOfButtons
     *            The number of buttons for the dialog. Supported nmuber of buttons in scope is either one or two. Additional number of
     *            buttons can be implemented by layering multiple BBDialogs.
     * @param firstButtonText
     *            The text to display on the first button.
     * @param secondButtonText
     *            The text to display on the second button (if applicable).
     * @param buttonTextFont
     *            The button text font.
     * @param buttonTextSize
     *            The button text size (in scaled pixels independent of display density).
     * @param buttonTextColor
     *            The button text color.
     * @param buttonBackgroundColor
     *            The button background color.
     * @param buttonBackgroundImage
     *            The button background image.
     * @param showFullScreenLayover
     *            Show full screen layover when dialog is shown.
     * @param fullScreenLayoverColor
     *            Full screen layover color, if applicable.
     * @return The configurable BBDialog.
     */
    public static BBDialog initDialog(Point position,
                                      int width,
                                      int height,
                                      int minimumWidth,
                                      int minimumHeight,
                                      String titleText,
                                      Typeface titleTextFont,
                                      float titleTextSize,
                                      Integer titleTextColor,
                                      String text,
                                      Typeface textFont,
                                      float textSize,
                                      Integer textColor,
                                      Integer backgroundColor,
                                      Drawable backgroundImage,
                                      int padding,
                                      int paddingLeft,
                                      int paddingRight,
                                      int paddingTop,
                                      int paddingBottom,
                                      int titleTextPadding,
                                      int textButtonPadding,
                                      int firstButtonSecondButtonPadding,
                                      int margin,
                                      int marginLeft,
                                      int marginRight,
                                      int marginTop,
                                      int marginBottom,
                                      boolean showBorder,
                                      Integer borderColor,
                                      int borderWidth,
                                      int numberOfButtons,
                                      String firstButtonText,
                                      String secondButtonText,
                                      Typeface buttonTextFont,
                                      float buttonTextSize,
                                      Integer buttonTextColor,
                                      Integer buttonBackgroundColor,
                                      Drawable buttonBackgroundImage,
                                      boolean showFullScreenLayover,
                                      Integer fullScreenLayoverColor) {
        // The per side paddings and margins are primitives here, so every side is always set. The
        // general padding and margin are then never used for the sides by show().
        return new BBDialog(position,
                            width,
                            height,
                            minimumWidth,
                            minimumHeight,
                            titleText,
                            titleTextFont,
                            titleTextSize,
                            titleTextColor,
                            text,
                            textFont,
                            textSize,
                            textColor,
                            backgroundColor,
                            backgroundImage,
                            padding,
                            paddingLeft,
                            paddingRight,
                            paddingTop,
                            paddingBottom,
                            titleTextPadding,
                            textButtonPadding,
                            firstButtonSecondButtonPadding,
                            margin,
                            marginLeft,
                            marginRight,
                            marginTop,
                            marginBottom,
                            showBorder,
                            borderColor,
                            borderWidth,
                            numberOfButtons,
                            firstButtonText,
                            secondButtonText,
                            buttonTextFont,
                            buttonTextSize,
                            buttonTextColor,
                            buttonBackgroundColor,
                            buttonBackgroundImage,
                            showFullScreenLayover,
                            fullScreenLayoverColor);
    }

    /**
     * Returns the position of the top left corner of the dialog. Origin is top left corner of screen and position may be referenced in
     * density independent pixels.
     * 
     * @return The position of the top left corner of the dialog. Origin is top left corner of screen and position may be referenced in
     *         density independent pixels.
     */
    public Point getPosition() {
        return mPosition;
    }

    /**
     * Sets the position of the top left corner of the dialog. Origin is top left corner of screen and position may be referenced in density
     * independent pixels.
     * 
     * @param mPosition
     *            The position of the top left corner of the dialog. Origin is top left corner of screen and position may be referenced in
     *            density independent pixels.
     */
    public void setPosition(Point mPosition) {
        this.mPosition = mPosition;
    }

    /**
     * Returns the width of the dialog in density independent pixels. Default if not configured is wrap_content.
     * 
     * @return The width of the dialog in density independent pixels. Default is wrap_content.
     */
    public int getWidth() {
        // The default WRAP_CONTENT is stored here unscaled. show() passes it through unchanged
        // because it is not positive.
        if (mWidth == null) {
            mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return mWidth;
    }

    /**
     * Sets the width of the dialog in density independent pixels. Default if not configured is wrap_content.
     * 
     * @param mWidth
     *            The width of the dialog in density independent pixels. Default is wrap_content.
     */
    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    /**
     * Returns the height of the dialog in density independent pixels. Default is wrap_content.
     * 
     * @return The height of the dialog in density independent pixels. Default is wrap_content.
     */
    public int getHeight() {
        if (mHeight == null) {
            mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return mHeight;
    }

    /**
     * Sets the height of the dialog in density independent pixels. Default is wrap_content.
     * 
     * @param mHeight
     *            The height of the dialog in density independent pixels. Default is wrap_content.
     */
    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    /**
     * Returns the minimum width of dialog in density independent pixels. Default is 150dp.
     * 
     * @return The minimum width of dialog in density independent pixels. Default is 150dp.
     */
    public int getMinimumWidth() {
        // This is stored in density independent pixels and scaled by device density in show().
        if (mMinimumWidth == null) {
            mMinimumWidth = 150;
        }
        return mMinimumWidth;
    }

    /**
     * Sets the minimum width of dialog in density independent pixels. Default is 150dp.
     * 
     * @param mMinimumWidth
     *            The minimum width of dialog in density independent pixels. Default is 150dp.
     */
    public void setMinimumWidth(int mMinimumWidth) {
        this.mMinimumWidth = mMinimumWidth;
    }

    /**
     * Returns the minimum height of the dialog in density independent pixels. Default is 100dp.
     * 
     * @return the minimum height of the dialog in density independent pixels. Default is 100dp.
     */
    public int getMinimumHeight() {
        if (mMinimumHeight == null) {
            mMinimumHeight = 100;
        }
        return mMinimumHeight;
    }

    /**
     * Sets the minimum height of the dialog in density independent pixels. Default is 100dp.
     * 
     * @param mMinimumHeight
     *            the minimum height of the dialog in density independent pixels. Default is 100dp.
     */
    public void setMinimumHeight(int mMinimumHeight) {
        this.mMinimumHeight = mMinimumHeight;
    }

    /**
     * Returns the title text. Default is not set.
     * 
     * @return The title text. Default is not set.
     */
    public String getTitleText() {
        return mTitleText;
    }

    /**
     * Sets the title text. Default is not set.
     * 
     * @param mTitleText
     *            The title text. Default is not set.
     */
    public void setTitleText(String mTitleText) {
        this.mTitleText = mTitleText;
    }

    /**
     * Returns the title text font. Default is not set.
     * 
     * @return The title text font. Default is not set.
     */
    public Typeface getTitleTextFont() {
        return mTitleTextFont;
    }

    /**
     * Sets the title text font. Default is not set.
     * 
     * @param mTitleTextFont
     *            The title text font. Default is not set.
     */
    public void setTitleTextFont(Typeface mTitleTextFont) {
        this.mTitleTextFont = mTitleTextFont;
    }

    /**
     * Returns the title text size (in scaled pixels independent of display density). Default if not configured is 15sp.
     * 
     * @return The title text size (in scaled pixels independent of display density). Default is 15sp.
     */
    public float getTitleTextSize() {
        if (mTitleTextSize == null) {
            mTitleTextSize = 15f;
        }
        return mTitleTextSize;
    }

    /**
     * Sets the title text size (in scaled pixels independent of display density). Default if not configured is 15sp.
     * 
     * @param mTitleTextSize
     *            The title text size (in scaled pixels independent of display density). Default is 15sp.
     */
    public void setTitleTextSize(float mTitleTextSize) {
        this.mTitleTextSize = mTitleTextSize;
    }

    /**
     * Returns the title text color. Default if not configured is Color.BLACK.
     * 
     * @return The title text color. Default is Color.BLACK.
     */
    public Integer getTitleTextColor() {
        if (mTitleTextColor == null) {
            mTitleTextColor = Color.BLACK;
        }
        return mTitleTextColor;
    }

    /**
     * Sets the title text color. Default if not configured is Color.BLACK.
     * 
     * @param mTitleTextColor
     *            The title text color. Default is Color.BLACK.
     */
    public void setTitleTextColor(Integer mTitleTextColor) {
        this.mTitleTextColor = mTitleTextColor;
    }

    /**
     * Returns the text to display. Default is not set.
     * 
     * @return The text to display. Default is not set.
     */
    public String getText() {
        return mText;
    }

    /**
     * Sets the text to display. Default is not set.
     * 
     * @param mText
     *            The text to display. Default is not set.
     */
    public void setText(String mText) {
        this.mText = mText;
    }

    /**
     * Returns the text font. Default is not set.
     * 
     * @return The text font. Default is not set.
     */
    public Typeface getTextFont() {
        return mTextFont;
    }

    /**
     * Sets the text font. Default is not set.
     * 
     * @param mTextFont
     *            The text font. Default is not set.
     */
    public void setTextFont(Typeface mTextFont) {
        this.mTextFont = mTextFont;
    }

    /**
     * Returns the text color. Default if not configured is Color.BLACK.
     * 
     * @return The text color. Default is Color.BLACK.
     */
    public Integer getTextColor() {
        if (mTextColor == null) {
            mTextColor = Color.BLACK;
        }
        return mTextColor;
    }

    /**
     * Sets the text color. Default if not configured is Color.BLACK.
     * 
     * @param mTextColor
     *            The text color. Default is Color.BLACK.
     */
    public void setTextColor(Integer mTextColor) {
        this.mTextColor = mTextColor;
    }

    /**
     * Returns the text size (in scaled pixels independent of display density). Default if not configured is 10sp.
     * 
     * @return The text size (in scaled pixels independent of display density). Default is 10sp.
     */
    public float getTextSize() {
        if (mTextSize == null) {
            mTextSize = 10f;
        }
        return mTextSize;
    }

    /**
     * Sets the text size (in scaled pixels independent of display density). Default if not configured is 10sp.
     * 
     * @param mTextSize
     *            The text size (in scaled pixels independent of display density). Default is 10sp.
     */
    public void setTextSize(float mTextSize) {
        this.mTextSize = mTextSize;
    }

    /**
     * Returns the background color. Default if not configured is Color.WHITE.
     * 
     * @return The background color. Default is Color.WHITE.
     */
    public Integer getBackgroundColor() {
        if (mBackgroundColor == null) {
            mBackgroundColor = Color.WHITE;
        }
        return mBackgroundColor;
    }

    /**
     * Sets the background color. Default if not configured is Color.WHITE.
     * 
     * @param mBackgroundColor
     *            The background color. Default is Color.WHITE.
     */
    public void setBackgroundColor(Integer mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
    }

    /**
     * Returns the background image. Default is not set.
     * 
     * @return The background image. Default is not set.
     */
    public Drawable getBackgroundImage() {
        return mBackgroundImage;
    }

    /**
     * Sets the background image. Default is not set.
     * 
     * @param mBackgroundImage
     *            The background image. Default is not set.
     */
    public void setBackgroundImage(Drawable mBackgroundImage) {
        this.mBackgroundImage = mBackgroundImage;
    }

    /**
     * Returns the padding (in density independent pixels). Default if not configured is 10dp. If sides are not configured individually, this
     * padding will be applied to all sides. Padding defines the space from the dialog to its border.
     * 
     * @return The padding (in density independent pixels). Default is 10dp. If sides are not configured individually, this padding will be
     *         applied to all sides. Padding defines the space from the dialog to its border.
     */
    public int getPadding() {
        if (mPadding == null) {
            mPadding = 10;
        }
        return mPadding;
    }

    /**
     * Sets the padding (in density independent pixels). Default if not configured is 10dp. If sides are not configured individually, this
     * padding will be applied to all sides. Padding defines the space from the dialog to its border.
     * 
     * @param mPadding
     *            The padding (in density independent pixels). Default is 10dp. If sides are not configured individually, this padding will
     *            be applied to all sides. Padding defines the space from the dialog to its border.
     */
    public void setPadding(int mPadding) {
        this.mPadding = mPadding;
    }

    /**
     * Returns the padding for the left-most side (in density independent pixels) to override the general padding. Default if not configured is
     * the padding.
     * 
     * @return The padding for the left-most side (in density independent pixels) to override the general padding. Default is the padding.
     */
    public int getPaddingLeft() {
        if (mPaddingLeft == null) {
            // Once read, the general padding is copied into this side and stored, so later changes
            // to the general padding no longer reach it. For example, show() with no padding set
            // stores 10 here; a later setPadding(20) still leaves the left side at 10 unless
            // setPaddingLeft is called.
            mPaddingLeft = getPadding();
        }
        return mPaddingLeft;
    }

    /**
     * Sets the padding for the left-most side (in density independent pixels) to override the general padding. Default if not configured is
     * the padding.
     * 
     * @param mPaddingLeft
     *            The padding for the left-most side (in density independent pixels) to override the general padding. Default is the padding.
     */
    public void setPaddingLeft(int mPaddingLeft) {
        this.mPaddingLeft = mPaddingLeft;
    }

    /**
     * Returns the padding for the right-most side (in density independent pixels) to override the general padding. Default if not configured
     * is the padding.
     * 
     * @return The padding for the right-most side (in density independent pixels) to override the general padding. Default is the padding.
     */
    public int getPaddingRight() {
        if (mPaddingRight == null) {
            mPaddingRight = getPadding();
        }
        return mPaddingRight;
    }

    /**
     * Sets the padding for the right-most side (in density independent pixels) to override the general padding. Default if not configured
     * is the padding.
     * 
     * @param mPaddingRight
     *            The padding for the right-most side (in density independent pixels) to override the general padding. Default is the padding.
     */
    public void setPaddingRight(int mPaddingRight) {
        this.mPaddingRight = mPaddingRight;
    }

    /**
     * Returns the padding for the top-most side (in density independent pixels) to override the general padding. Default if not configured is
     * the padding.
     * 
     * @return The padding for the top-most side (in density independent pixels) to override the general padding. Default is the padding.
     */
    public int getPaddingTop() {
        if (mPaddingTop == null) {
            mPaddingTop = getPadding();
        }
        return mPaddingTop;
    }

    /**
     * Sets the padding for the top-most side (in density independent pixels) to override the general padding. Default if not configured is
     * the padding.
     * 
     * @param mPaddingTop
     *            The padding for the top-most side (in density independent pixels) to override the general padding. Default is the padding.
     */
    public void setPaddingTop(int mPaddingTop) {
        this.mPaddingTop = mPaddingTop;
    }

    /**
     * Returns the padding for the bottom-most side (in density independent pixels) to override the general padding. Default if not configured
     * is the padding.
     * 
     * @return The padding for the bottom-most side (in density independent pixels) to override the general padding. Default is the padding.
     */
    public int getPaddingBottom() {
        if (mPaddingBottom == null) {
            mPaddingBottom = getPadding();
        }
        return mPaddingBottom;
    }

    /**
     * Sets the padding for the bottom-most side (in density independent pixels) to override the general padding. Default if not configured is
     * the padding.
     * 
     * @param mPaddingBottom
     *            The padding for the bottom-most side (in density independent pixels) to override the general padding. Default is the padding.
     */
    public void setPaddingBottom(int mPaddingBottom) {
        this.mPaddingBottom = mPaddingBottom;
    }

    /**
     * Returns the padding between title text and the text (in density independent pixels). Default if not configured is 10dp.
     * 
     * @return The padding between title text and the text (in density independent pixels). Default is 10dp.
     */
    public int getTitleTextPadding() {
        if (mTitleTextPadding == null) {
            mTitleTextPadding = 10;
        }
        return mTitleTextPadding;
    }

    /**
     * Sets the padding between title text and the text (in density independent pixels). Default if not configured is 10dp.
     * 
     * @param mTitleTextPadding
     *            The padding between title text and the text (in density independent pixels). Default is 10dp.
     */
    public void setTitleTextPadding(int mTitleTextPadding) {
        this.mTitleTextPadding = mTitleTextPadding;
    }

    /**
     * Returns the padding between the text and the button (in density independent pixels). Default if not configured is 10dp.
     * 
     * @return The padding between the text and the button (in density independent pixels). Default is 10dp.
     */
    public int getTextButtonPadding() {
        if (mTextButtonPadding == null) {
            mTextButtonPadding = 10;
        }
        return mTextButtonPadding;
    }

    /**
     * Sets the padding between the text and the button (in density independent pixels). Default if not configured is 10dp.
     * 
     * @param mTextButtonPadding
     *            The padding between the text and the button (in density independent pixels). Default is 10dp.
     */
    public void setTextButtonPadding(int mTextButtonPadding) {
        this.mTextButtonPadding = mTextButtonPadding;
    }

    /**
     * Returns the padding between the first button and the second button. This is ignored if only one button is present.
     * 
     * @return The padding between the first button and the second button. Default is 10dp.
     */
    public int getFirstButtonSecondButtonPadding() {
        if (mFirstButtonSecondButtonPadding == null) {
            mFirstButtonSecondButtonPadding = 10;
        }
        return mFirstButtonSecondButtonPadding;
    }

    /**
     * Sets the padding between the first button and the second button. This is ignored if only one button is present.
     * 
     * @param mFirstButtonSecondButtonPadding
     *            The padding between the first button and the second button. Default is 10dp.
     */
    public void setFirstButtonSecondButtonPadding(int mFirstButtonSecondButtonPadding) {
        this.mFirstButtonSecondButtonPadding = mFirstButtonSecondButtonPadding;
    }

    /**
     * Returns the margin (in pixels). If sides are not configured individually, this margin will be applied to all sides.
     * Margin defines the space from the outer edge of the view to the dialog. Default if not configured is 10.
     * 
     * @return The margin (in pixels). If sides are not configured individually, this margin will be applied to all
     *         sides. Margin defines the space from the outer edge of the view to the dialog. Default is 10.
     */
    public int getMargin() {
        if (mMargin == null) {
            mMargin = 10;
        }
        return mMargin;
    }

    /**
     * Sets the margin (in pixels). If sides are not configured individually, this margin will be applied to all sides.
     * Margin defines the space from the outer edge of the view to the dialog. Default if not configured is 10.
     * 
     * @param mMargin
     *            The margin (in pixels). If sides are not configured individually, this margin will be applied to all
     *            sides. Margin defines the space from the outer edge of the view to the dialog. Default is 10.
     */
    public void setMargin(int mMargin) {
        this.mMargin = mMargin;
    }

    /**
     * Returns the margin for the left-most side to override the general margin. Default if not configured is the margin.
     * 
     * @return The margin for the left-most side to override the general margin. Default is the margin.
     */
    public int getMarginLeft() {
        if (mMarginLeft == null) {
            // The general margin is copied into this side on first read and then kept. A later
            // setMargin does not change a side that has already been read, for example by a
            // previous show().
            mMarginLeft = getMargin();
        }
        return mMarginLeft;
    }

    /**
     * Sets the margin for the left-most side to override the general margin. Default if not configured is the margin.
     * 
     * @param mMarginLeft
     *            The margin for the left-most side to override the general margin. Default is the margin.
     */
    public void setMarginLeft(int mMarginLeft) {
        this.mMarginLeft = mMarginLeft;
    }

    /**
     * Returns the margin for the right-most side to override the general margin. Default if not configured is the margin.
     * 
     * @return The margin for the right-most side to override the general margin. Default is the margin.
     */
    public int getMarginRight() {
        if (mMarginRight == null) {
            mMarginRight = getMargin();
        }
        return mMarginRight;
    }

    /**
     * Sets the margin for the right-most side to override the general margin. Default if not configured is the margin.
     * 
     * @param mMarginRight
     *            The margin for the right-most side to override the general margin. Default is the margin.
     */
    public void setMarginRight(int mMarginRight) {
        this.mMarginRight = mMarginRight;
    }

    /**
     * Returns the margin for the top-most side to override the general margin. Default if not configured is the margin.
     * 
     * @return The margin for the top-most side to override the general margin. Default is the margin.
     */
    public int getMarginTop() {
        if (mMarginTop == null) {
            mMarginTop = getMargin();
        }
        return mMarginTop;
    }

    /**
     * Sets the margin for the top-most side to override the general margin. Default if not configured is the margin.
     * 
     * @param mMarginTop
     *            The margin for the top-most side to override the general margin. Default is the margin.
     */
    public void setMarginTop(int mMarginTop) {
        this.mMarginTop = mMarginTop;
    }

    /**
     * Returns the margin for the bottom-most side to override the general margin. Default if not configured is the margin.
     * 
     * @return The margin for the bottom-most side to override the general margin. Default is the margin.
     */
    public int getMarginBottom() {
        if (mMarginBottom == null) {
            mMarginBottom = getMargin();
        }
        return mMarginBottom;
    }

    /**
     * Sets the margin for the bottom-most side to override the general margin. Default if not configured is the margin.
     * 
     * @param mMarginBottom
     *            The margin for the bottom-most side to override the general margin. Default is the margin.
     */
    public void setMarginBottom(int mMarginBottom) {
        this.mMarginBottom = mMarginBottom;
    }

    /**
     * Returns the boolean indicating that the border is displayed for this dialog. Default is true.
     * 
     * @return The boolean indicating that the border is displayed for this dialog. Default is true.
     */
    public boolean isShowBorder() {
        // When this is false, show() adds no border padding. The border colour is still used as
        // the frame background.
        if (mShowBorder == null) {
            mShowBorder = true;
        }
        return mShowBorder;
    }

    /**
     * Sets the boolean indicating that the border is displayed for this dialog. Default is true.
     * 
     * @param mShowBorder
     *            The boolean indicating that the border is displayed for this dialog. Default is true.
     */
    public void setShowBorder(boolean mShowBorder) {
        this.mShowBorder = mShowBorder;
    }

    /**
     * Returns the border color. Default is Color.BLACK.
     * 
     * @return The border color. Default is Color.BLACK.
     */
    public Integer getBorderColor() {
        if (mBorderColor == null) {
            mBorderColor = Color.BLACK;
        }
        return mBorderColor;
    }

    /**
     * Sets the border color. Default is Color.BLACK.
     * 
     * @param mBorderColor
     *            The border color. Default is Color.BLACK.
     */
    public void setBorderColor(Integer mBorderColor) {
        this.mBorderColor = mBorderColor;
    }

    /**
     * Returns the border width (in density independent pixels). Default is 2dp.
     * 
     * @return The border width (in density independent pixels). Default is 2dp.
     */
    public int getBorderWidth() {
        if (mBorderWidth == null) {
            mBorderWidth = 2;
        }
        return mBorderWidth;
    }

    /**
     * Sets the border width (in density independent pixels). Default is 2dp.
     * 
     * @param mBorderWidth
     *            The border width (in density independent pixels). Default is 2dp.
     */
    public void setBorderWidth(int mBorderWidth) {
        this.mBorderWidth = mBorderWidth;
    }

    /**
     * Returns the number of buttons for the dialog. Supported nmuber of buttons in scope is either one or two. Additional number of buttons
     * can be implemented by layering multiple BBDialogs. If zero than the dialog has no buttons. Note this is typically for a dialog that is
     * expected to be dismissed by another mechanism. Such as a broadcast receipt or completed task. Consider using an onscreen listener
     * perhaps instead. Default is 1.
     * 
     * @return The number of buttons for the dialog. Supported nmuber of buttons in scope is either one or two. Additional number of buttons
     *         can be implemented by layering multiple BBDialogs. If zero than the dialog has no buttons. Note this is typically for a dialog
     *         that is expected to be dismissed by another mechanism. Such as a broadcast receipt or completed task. Consider using an
     *         onscreen listener perhaps instead. Default is 1.
     */
    public int getNumberOfButtons() {
        if (mNumberOfButtons == null) {
            mNumberOfButtons = 1;
        }
        // The count is clamped and the clamped value is written back, so the field never holds
        // more than 2 or less than 0 after this call. For example, setNumberOfButtons(5) then
        // getNumberOfButtons() returns 2, and -1 returns 0.
        if (mNumberOfButtons > 2) {
            mNumberOfButtons = 2;
        }
        else if (mNumberOfButtons < 0) {
            mNumberOfButtons = 0;
        }
        return mNumberOfButtons;
    }

    /**
     * Sets the number of buttons for the dialog. Supported nmuber of buttons in scope is either one or two. Additional number of buttons can
     * be implemented by layering multiple BBDialogs. If zero than the dialog has no buttons. Note this is typically for a dialog that is
     * expected to be dismissed by another mechanism. Such as a broadcast receipt or completed task. Consider using an onscreen listener
     * perhaps instead. Default is 1.
     * 
     * @param mNumberOfButtons
     *            The number of buttons for the dialog. Supported nmuber of buttons in scope is either one or two. Additional number of buttons
     *            can be implemented by layering multiple BBDialogs. If zero than the dialog has no buttons. Note this is typically for a
     *            dialog that is expected to be dismissed by another mechanism. Such as a broadcast receipt or completed task. Consider using
     *            an onscreen listener perhaps instead. Default is 1.
     */
    public void setNumberOfButtons(int mNumberOfButtons) {
        this.mNumberOfButtons = mNumberOfButtons;
    }

    /**
     * Returns the text to display on the first button. Default is not set.
     * 
     * @return The text to display on the first button. Default is not set.
     */
    public String getFirstButtonText() {
        return mFirstButtonText;
    }

    /**
     * Sets the text to display on the first button. Default is not set.
     * 
     * @param mFirstButtonText
     *            The text to display on the first button. Default is not set.
     */
    public void setFirstButtonText(String mFirstButtonText) {
        this.mFirstButtonText = mFirstButtonText;
    }

    /**
     * Returns the text to display on the second button (if applicable). Default is not set.
     * 
     * @return The text to display on the second button (if applicable). Default is not set.
     */
    public String getSecondButtonText() {
        return mSecondButtonText;
    }

    /**
     * Sets the text to display on the second button (if applicable). Default is not set.
     * 
     * @param mSecondButtonText
     *            The text to display on the second button (if applicable). Default is not set.
     */
    public void setSecondButtonText(String mSecondButtonText) {
        this.mSecondButtonText = mSecondButtonText;
    }

    /**
     * Returns the button text font. Default is not set.
     * 
     * @return The button text font. Default is not set.
     */
    public Typeface getButtonTextFont() {
        return mButtonTextFont;
    }

    /**
     * Sets the button text font. Default is not set.
     * 
     * @param mButtonTextFont
     *            The button text font. Default is not set.
     */
    public void setButtonTextFont(Typeface mButtonTextFont) {
        this.mButtonTextFont = mButtonTextFont;
    }

    /**
     * Returns the button text size (in scaled pixels independent of display density). Default if not configured is 10sp.
     * 
     * @return The button text size (in scaled pixels independent of display density). Default is 10sp.
     */
    public float getButtonTextSize() {
        if (mButtonTextSize == null) {
            mButtonTextSize = 10f;
        }
        return mButtonTextSize;
    }

    /**
     * Sets the button text size (in scaled pixels independent of display density). Default if not configured is 10sp.
     * 
     * @param mButtonTextSize
     *            The button text size (in scaled pixels independent of display density). Default is 10sp.
     */
    public void setButtonTextSize(float mButtonTextSize) {
        this.mButtonTextSize = mButtonTextSize;
    }

    /**
     * Returns the button text color. Default is Color.BLACK.
     * 
     * @return The button text color. Default is Color.BLACK.
     */
    public Integer getButtonTextColor() {
        if (mButtonTextColor == null) {
            mButtonTextColor = Color.BLACK;
        }
        return mButtonTextColor;
    }

    /**
     * Sets the button text color. Default is Color.BLACK.
     * 
     * @param mButtonTextColor
     *            The button text color. Default is Color.BLACK.
     */
    public void setButtonTextColor(Integer mButtonTextColor) {
        this.mButtonTextColor = mButtonTextColor;
    }

    /**
     * Returns the button background color. Default is Color.LTGRAY.
     * 
     * @return The button background color. Default is Color.LTGRAY.
     */
    public Integer getButtonBackgroundColor() {
        if (mButtonBackgroundColor == null) {
            mButtonBackgroundColor = Color.LTGRAY;
        }
        return mButtonBackgroundColor;
    }

    /**
     * Sets the button background color. Default is Color.LTGRAY.
     * 
     * @param mButtonBackgroundColor
     *            The button background color. Default is Color.LTGRAY.
     */
    public void setButtonBackgroundColor(Integer mButtonBackgroundColor) {
        this.mButtonBackgroundColor = mButtonBackgroundColor;
    }

    /**
     * Returns the button background image. Default is not set.
     * 
     * @return The button background image. Default is not set.
     */
    public Drawable getButtonBackgroundImage() {
        return mButtonBackgroundImage;
    }

    /**
     * Sets the button background image. Default is not set.
     * 
     * @param mButtonBackgroundImage
     *            The button background image. Default is not set.
     */
    public void setButtonBackgroundImage(Drawable mButtonBackgroundImage) {
        this.mButtonBackgroundImage = mButtonBackgroundImage;
    }

    /**
     * Returns the boolean indicating whether to show full screen layover when dialog is shown. Default is true.
     * 
     * @return The boolean indicating whether to show full screen layover when dialog is shown. Default is true.
     */
    public boolean isShowFullScreenLayover() {
        // The default of true is stored on the first read, so the layover is shown unless
        // setShowFullScreenLayover(false) is called.
        if (mShowFullScreenLayover == null) {
            mShowFullScreenLayover = true;
        }
        return mShowFullScreenLayover;
    }

    /**
     * Sets the boolean indicating whether to show full screen layover when dialog is shown. Default is true.
     * 
     * @param mShowFullScreenLayover
     *            The boolean indicating whether to show full screen layover when dialog is shown. Default is true.
     */
    public void setShowFullScreenLayover(boolean mShowFullScreenLayover) {
        this.mShowFullScreenLayover = mShowFullScreenLayover;
    }

    /**
     * Returns the full screen layover color if applicable. Default is Color.argb(128, 128, 128, 128).
     * 
     * @return The full screen layover color if applicable. Default is Color.argb(128, 128, 128, 128).
     */
    public Integer getFullScreenLayoverColor() {
        if (mFullScreenLayoverColor == null) {
            // The default is stored on the first read, and later calls return that same stored
            // value.
            mFullScreenLayoverColor = Color.argb(128, 128, 128, 128);
        }
        return mFullScreenLayoverColor;
    }

    /**
     * Sets the full screen layover color if applicable. Default is Color.argb(128, 128, 128, 128).
     * 
     * @param mFullScreenLayoverColor
     *            The full screen layover color if applicable. Default is Color.argb(128, 128, 128, 128).
     */
    public void setFullScreenLayoverColor(Integer mFullScreenLayoverColor) {
        this.mFullScreenLayoverColor = mFullScreenLayoverColor;
    }

    /**
     * Created lazily on first access. Callers in this class reach it while holding the listener
     * lock.
     */
    protected List<IBBDialogListener> getDialogListenerList() {
        if (mDialogListenerList == null) {
            mDialogListenerList = new ArrayList<IBBDialogListener>();
        }
        return mDialogListenerList;
    }

    /**
     * Replaces the list that add, remove and click dispatch use. If null is set, a new empty list
     * is created on the next access.
     */
    protected void setDialogListenerList(List<IBBDialogListener> dialogListenerList) {
        mDialogListenerList = dialogListenerList;
    }

    /**
     * Adds a listener for calls back from the BBDialog.
     * 
     * @param listener
     *            A listener for calls back from the BBDialog.
     */
    public void addDialogListener(IBBDialogListener listener) {
        BBLog.debug(TAG, 10, "addDialogListener called");
        synchronized (mDialogListenerListSyncObj) {
            BBLog.info(TAG, 3, "adding dialog listener");
            // Duplicates are allowed. A listener added twice is called twice for each click.
            this.getDialogListenerList().add(listener);
        }
    }

    /**
     * Removes a listener for calls back from the BBDialog.
     * 
     * @param listener
     *            A listener for calls back from the BBDialog.
     */
    public void removeDialogListener(IBBDialogListener listener) {
        BBLog.debug(TAG, 10, "removeDialogListener called");
        synchronized (mDialogListenerListSyncObj) {
            BBLog.info(TAG, 3, "removing dialog listener");
            // Removes only one matching entry, so a listener added twice needs two removals.
            this.getDialogListenerList().remove(listener);
        }
    }

    /**
     * Used to show the dialog.
     * 
     * @param context
     *            The context.
     */
    public void show(Context context) {
        // The context is checked before anything is built, so the dialog currently held stays
        // unchanged when this throws.
        if (context == null) {
            throw new BBContextNotProvidedException();
        }

        // Each call builds a new Dialog and a new view tree from the settings as they are now. A
        // Dialog from an earlier show() is dismissed first.
        dismiss();
        mDialog = new Dialog(context,
                             R.style.bbuserinterface_see_through_dialog_style);

        // Set background color to transparent to remove white corners
        mDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Disable dismissing the dialog by user back or outer touch
        mDialog.setCancelable(false);

        // Every value given in density independent pixels is multiplied by this and truncated to
        // an int. For example, padding 10 at density 3.0 gives 30px, and at density 1.5 a value of
        // 3 gives (int) 4.5 = 4px.
        float devDensity = BBDevice.getScreenDensity(context);

        // Title
        TextView titleTextView = new TextView(context);
        FrameLayout.LayoutParams titleTextViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                          FrameLayout.LayoutParams.WRAP_CONTENT);
        titleTextViewLayoutParams.gravity = Gravity.CENTER;
        titleTextView.setLayoutParams(titleTextViewLayoutParams);
        // A null or empty title leaves the view blank, but the view and its frame are still laid
        // out.
        titleTextView.setText(this.getTitleText());
        titleTextView.setTypeface(this.getTitleTextFont());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                  this.getTitleTextSize());
        titleTextView.setTextColor(this.getTitleTextColor());
        FrameLayout titleTextFrameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams titleTextFrameLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                                   LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTextFrameLayout.setLayoutParams(titleTextFrameLayoutLayoutParams);
        // The margin is set after setLayoutParams, but on the same params object, so it still
        // takes effect at layout. The title frame is always added, even when there is no title, so
        // this bottom gap is always present.
        titleTextFrameLayoutLayoutParams.setMargins(0, 0, 0, (int) (this.getTitleTextPadding() * devDensity));
        titleTextFrameLayout.addView(titleTextView);

        // Text
        TextView textTextView = new TextView(context);
        FrameLayout.LayoutParams textTextViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                         FrameLayout.LayoutParams.WRAP_CONTENT);
        textTextViewLayoutParams.gravity = Gravity.CENTER;
        textTextView.setLayoutParams(textTextViewLayoutParams);
        // A null or empty text leaves the view blank, but its frame and bottom gap are still laid
        // out.
        textTextView.setText(this.getText());
        textTextView.setTypeface(this.getTextFont());
        textTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                 this.getTextSize());
        textTextView.setTextColor(this.getTextColor());
        FrameLayout textFrameLayout = new FrameLayout(context);
        LinearLayout.LayoutParams textFrameLayoutLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        textFrameLayout.setLayoutParams(textFrameLayoutLayoutParams);
        // This gap separates the text from the button row. It is applied even when there are no
        // buttons.
        textFrameLayoutLayoutParams.setMargins(0, 0, 0, (int) (this.getTextButtonPadding() * devDensity));
        textFrameLayout.addView(textTextView);

        // Buttons
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                   LinearLayout.LayoutParams.WRAP_CONTENT));
        // A weight sum of 1 lets one button of weight 1 take the full row, or two buttons of 0.5
        // each take half. The buttons have a width of 0, so the weights alone decide the split.
        buttonLayout.setWeightSum(1);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Only 1 or 2 produce buttons. At 0 the button row stays empty, and because the dialog is
        // not cancelable it can then only be closed through dismiss().
        if (this.getNumberOfButtons() == 1) {
            Button firstButton = new Button(context);
            LinearLayout.LayoutParams firstButtonLayoutParams = new LinearLayout.LayoutParams(0,
                                                                                               LinearLayout.LayoutParams.MATCH_PARENT);
            firstButtonLayoutParams.weight = 1;
            firstButton.setLayoutParams(firstButtonLayoutParams);
            firstButton.setText(this.getFirstButtonText());
            firstButton.setTypeface(this.getButtonTextFont());
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                    this.getButtonTextSize());
            firstButton.setTextColor(this.getButtonTextColor());
            // A solid colour background is used, which takes the place of the button's default
            // background.
            firstButton.setBackgroundColor(this.getButtonBackgroundColor());
            // The button background image is not applied
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatch holds the same lock as add and remove, so a listener being added or
                    // removed from another thread waits until all callbacks for this click have
                    // returned.
                    synchronized (mDialogListenerListSyncObj) {
                        for (IBBDialogListener listener : new ArrayList<IBBDialogListener>(getDialogListenerList())) {
                            // Clicking a button does not dismiss the dialog. It only notifies
                            // listeners, which receive this BBDialog so they can call dismiss() or
                            // tell dialogs apart. Each listener is called once for every time it
                            // was added.
                            listener.onFirstButtonClicked(BBDialog.this);
                        }
                    }
                }
            });
            buttonLayout.addView(firstButton);
        }
        else if (this.getNumberOfButtons() == 2) {
            Button firstButton = new Button(context);
            LinearLayout.LayoutParams firstButtonLayoutParams = new LinearLayout.LayoutParams(0,
                                                                                               LinearLayout.LayoutParams.MATCH_PARENT);
            // Each button takes half of the weight sum of 1, and half of the gap is placed on each
            // side of the split. For example, a gap of 10dp at density 1.5 gives (int) 7.5 = 7px
            // on each button, which is 14px in total.
            firstButtonLayoutParams.weight = 0.5f;
            firstButtonLayoutParams.setMargins(0,
                                               0,
                                               (int) (this.getFirstButtonSecondButtonPadding() * devDensity / 2f),
                                               0);
            firstButton.setLayoutParams(firstButtonLayoutParams);
            firstButton.setText(this.getFirstButtonText());
            firstButton.setTypeface(this.getButtonTextFont());
            firstButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                    this.getButtonTextSize());
            firstButton.setTextColor(this.getButtonTextColor());
            firstButton.setBackgroundColor(this.getButtonBackgroundColor());
            // The button background image is not applied
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (mDialogListenerListSyncObj) {
                        for (IBBDialogListener listener : new ArrayList<IBBDialogListener>(getDialogListenerList())) {
                            listener.onFirstButtonClicked(BBDialog.this);
                        }
                    }
                }
            });
            Button secondButton = new Button(context);
            LinearLayout.LayoutParams secondButtonLayoutParams = new LinearLayout.LayoutParams(0,
                                                                                               LinearLayout.LayoutParams.MATCH_PARENT);
            secondButtonLayoutParams.weight = 0.5f;
            // This mirrors the right margin of the first button, so the two half gaps meet between
            // the buttons.
            secondButtonLayoutParams.setMargins((int) (this.getFirstButtonSecondButtonPadding() * devDensity / 2f),
                                                0,
                                                0,
                                                0);
            secondButton.setLayoutParams(secondButtonLayoutParams);
            secondButton.setText(this.getSecondButtonText());
            secondButton.setTypeface(this.getButtonTextFont());
            secondButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                                     this.getButtonTextSize());
            secondButton.setTextColor(this.getButtonTextColor());
            secondButton.setBackgroundColor(this.getButtonBackgroundColor());
            // The button background image is not applied
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchronized (mDialogListenerListSyncObj) {
                        for (IBBDialogListener listener : new ArrayList<IBBDialogListener>(getDialogListenerList())) {
                            listener.onSecondButtonClicked(BBDialog.this);
                        }
                    }
                }
            });
            buttonLayout.addView(firstButton);
            buttonLayout.addView(secondButton);
        }

        // Contents
        LinearLayout contentLayout = new LinearLayout(context);
        // The content fills the frame inside the border padding, so the frame's background is
        // visible only as the border.
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                                    FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayoutParams.gravity = Gravity.FILL;
        contentLayout.setLayoutParams(contentLayoutParams);
        // Each side falls back to the general padding, which is 10dp by default. For example, at
        // density 2.0 the content has 20px inset on each side.
        contentLayout.setPadding((int) (this.getPaddingLeft() * devDensity),
                                 (int) (this.getPaddingTop() * devDensity),
                                 (int) (this.getPaddingRight() * devDensity),
                                 (int) (this.getPaddingBottom() * devDensity));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(this.getBackgroundColor());
        // The background image is not applied
        // These minimums are in density independent pixels. The defaults of 150 and 100 at density
        // 2.0 give at least 300px by 200px, even when the content is smaller.
        contentLayout.setMinimumWidth((int) (this.getMinimumWidth() * devDensity));
        contentLayout.setMinimumHeight((int) (this.getMinimumHeight() * devDensity));
        contentLayout.addView(titleTextFrameLayout);
        contentLayout.addView(textFrameLayout);
        contentLayout.addView(buttonLayout);

        // Frame
        FrameLayout frameLayout = new FrameLayout(context);

        // This value carries the configured width, and it goes into the width slot of the
        // LayoutParams below. Only positive values are scaled by density: 200 at density 2.0
        // becomes 400px. Zero and the WRAP_CONTENT (-2) or MATCH_PARENT (-1) constants are passed
        // through unchanged, so the constants keep their meaning.
        int frameLayoutHeight = this.getWidth();
        if (this.getWidth() > 0) {
            frameLayoutHeight = (int) (this.getWidth() * devDensity);
        }
        // This value carries the configured height and goes into the height slot below. The rule
        // is the same as for width: only positive values are multiplied by density, and 0,
        // WRAP_CONTENT and MATCH_PARENT are passed through as they are.
        int frameLayoutWidth = this.getHeight();
        if (this.getHeight() > 0) {
            frameLayoutWidth = (int) (this.getHeight() * devDensity);
        }
        FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(frameLayoutHeight,
                                                                                        frameLayoutWidth);
        // Margins are passed as raw pixels with no density scaling, unlike padding, border, sizes
        // and position. A margin of 10 is always 10px, whatever the screen density.
        frameLayoutLayoutParams.setMargins(this.getMarginLeft(),
                                           this.getMarginTop(),
                                           this.getMarginRight(),
                                           this.getMarginBottom());
        // If position provided then position frame, otherwise use the gravity of layout parameters.
        if (this.getPosition() != null) {
            // This must come after setMargins, because it overwrites the left and top margins with
            // the position. For example, position (50, 100) at density 2.0 gives leftMargin 100
            // and topMargin 200, while the right and bottom margins stay as configured. With no
            // gravity set, the frame is measured from the top left of the full screen layout.
            frameLayoutLayoutParams.leftMargin = (int) (this.getPosition().x * devDensity);
            frameLayoutLayoutParams.topMargin = (int) (this.getPosition().y * devDensity);
        }
        else {
            // With no position set, the frame is centred on screen and all four configured margins
            // still apply around it.
            frameLayoutLayoutParams.gravity = Gravity.CENTER;
        }

        frameLayout.setLayoutParams(frameLayoutLayoutParams);
        // The border is drawn by padding the frame by the border width. This lets the frame's
        // background colour show around the content. The default of 2dp at density 2.0 gives a 4px
        // border.
        if (this.isShowBorder()) {
            frameLayout.setPadding((int) (this.getBorderWidth() * devDensity),
                                   (int) (this.getBorderWidth() * devDensity),
                                   (int) (this.getBorderWidth() * devDensity),
                                   (int) (this.getBorderWidth() * devDensity));
        }
        // The border colour is always set as the frame background. When the border is off there is
        // no padding, and the content, which matches its parent, covers the colour completely.
        frameLayout.setBackgroundColor(this.getBorderColor());
        frameLayout.addView(contentLayout);

        // FullScreenLayout
        FrameLayout fullScreenLayout = new FrameLayout(context);
        fullScreenLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                                      FrameLayout.LayoutParams.MATCH_PARENT));
        // The layover is the background of the full screen layout behind the frame. The default
        // argb(128, 128, 128, 128) is a grey at about half opacity.
        if (this.isShowFullScreenLayover()) {
            fullScreenLayout.setBackgroundColor(this.getFullScreenLayoverColor());
        }
        else {
            fullScreenLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        fullScreenLayout.addView(frameLayout);

        // This becomes the dialog's content view before the window is resized in the posted
        // runnable.
        mDialog.setContentView(fullScreenLayout);
        // The dialog is shown from the main looper, so show() returns before the dialog is
        // visible. mDialog is already assigned at this point, so a dismiss() called right after
        // show() posts behind this runnable and runs after it.
        final Dialog dialog = mDialog;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                // The window is made to fill the screen, so the full screen layout can cover the
                // whole display and a configured position is measured from the screen's top left
                // corner.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.show();
                // The adjusted attributes are applied after show(), on the window the dialog has
                // just displayed.
                dialog.getWindow().setAttributes(layoutParams);

            }
        });

    }

    /**
     * Used to dismiss the dialog.
     */
    public void dismiss() {
        // When no dialog is held, for example before the first show(), nothing is posted.
        if (mDialog != null) {
            final Dialog dialog = mDialog;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Dismissing and clearing the reference both run on the main looper, after any
                    // show that was posted earlier. A dialog shown since then stays held.
                    dialog.dismiss();
                    if (mDialog == dialog) {
                        mDialog = null;
                    }
                }
            });
        }
    }

}
