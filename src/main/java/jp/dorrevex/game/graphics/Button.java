/*
 * A rectangular on-screen button that stores its position and size in the virtual coordinates of
 * Graphics, plus an optional label image, optional label text and an enabled flag. The constructor
 * takes the button size from the base image. Label offsets, font size, colour and stroke come from
 * setters and are read only when draw runs. draw paints the base image, then the label image, then
 * the text, then a dark overlay if the button is disabled. isHit accepts a point only while the
 * button is enabled.
 */
package jp.dorrevex.game.graphics;

import android.graphics.Color;

public class Button {

	private int height;
	private int width;
	private int x;
	private int y;

	private Image baseImg;
	private Image labelImg;
	/**
	 * Draw size of the label image, copied from the image in the constructor; setLabelImg does not
	 * update it.
	 */
	private int labelImgWidth;
	private int labelImgHeight;
	/**
	 * Offset of the label image's centre from the button centre; 0 keeps it centred.
	 */
	private int labelImgX;
	private int labelImgY;
	private String labelString;
	/**
	 * Font size of the label text. A value below 0.1 (the default is 0) makes draw fit the size to
	 * the button on the next call.
	 */
	private float labelStringSize;
	private int labelStringColor;
	/**
	 * Passed as the border argument of Graphics.setFont, so a value above 0.1 draws the text
	 * filled and stroked.
	 */
	private float labelStringBold;
	private int labelStrX;
	private int labelStrY;

	private boolean isEnabled;

	public Button(Image baseImg) {
		this(baseImg, null, null);
	}
	public Button(Image baseImg, Image labelImg) {
		this(baseImg, labelImg, null);
	}
	public Button(Image baseImg, String labelString) {
		this(baseImg, null, labelString);
	}
	public Button(Image baseImg, Image labelImg, String labelString) {
		this.baseImg = baseImg;
		this.labelImg = labelImg;
		this.labelString = labelString;
		// Sets the size once from the base image's scaled size; a later setBaseImg keeps this
		// size.
		setSize(baseImg.getWidth(), baseImg.getHeight());
		if(labelImg != null) {
			setLabelImgSize(labelImg.getWidth(), labelImg.getHeight());
		}
		isEnabled = true;
	}

	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public int getCenterX() {
		return getX() + getWidth() / 2;
	}
	public int getCenterY() {
		return getY() + getHeight() / 2;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}

	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public void setBaseImg(Image img) {
		baseImg = img;
	}
	public void setLabelImg(Image img) {
		labelImg = img;
	}
	public void setLabelString(String str) {
		labelString = str;
	}
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setLabelImgX(int x) {
		labelImgX = x;
	}
	public void setLabelImgY(int y) {
		labelImgY = y;
	}
	public void setLabelImgLocation(int x, int y) {
		labelImgX = x;
		labelImgY = y;
	}
	public void setLabelImgSize(int width, int height) {
		labelImgWidth = width;
		labelImgHeight = height;
	}

	public void setLabelStringX(int x) {
		labelStrX = x;
	}
	public void setLabelStringY(int y) {
		labelStrY = y;
	}
	public void setLabelStringLocation(int x, int y) {
		labelStrX = x;
		labelStrY = y;
	}
	public void setLabelStringSize(float size) {
		labelStringSize = size;
	}
	public void setLabelStringColor(int color) {
		labelStringColor = color;
	}
	public void setLabelStringBold(float bold) {
		labelStringBold = bold;
	}

	public boolean isHit(int x, int y) {
		if(isEnabled) {
			// Both edges are inclusive, so a button at x 10 with width 50 accepts x from 10 to 60.
			if(x >= getX() && x <= getX() + getWidth()) {
				if(y >= getY() && y <= getY() + getHeight()) {
					return true;
				}
			}
		}

		return false;
	}

	public void draw(Graphics g) {
		g.drawImage(baseImg, getX(), getY(), getWidth(), getHeight());

		if(labelImg != null) {
			// Centres the label image on the button centre plus the offset, e.g. centre 100,
			// offset 0, width 40 gives a left edge of 80.
			g.drawImage(labelImg, getCenterX() + labelImgX - labelImgWidth / 2,
					getCenterY() + labelImgY - labelImgHeight / 2, labelImgWidth, labelImgHeight);
		}

		if(labelString != null) {
			// No size set: shrink from 100 until the label fits the button width
			if(labelStringSize < 0.1f) {
				// The fitted size is written back to labelStringSize, so fitting runs once and a
				// later setLabelString keeps the size found here.
				labelStringSize = 100;
				g.setFont(labelStringSize, labelStringBold);

				// stringWidths returns virtual units, the same units as getWidth, so the
				// comparison does not depend on the screen scale.
				while(g.stringWidths(labelString) > getWidth()) {
					labelStringSize -= 1;
					g.setFont(labelStringSize, labelStringBold);
				}
			}

			g.setFont(labelStringSize, labelStringBold);
			g.setColor(labelStringColor);
			// Both centre flags put the middle of the text on the button centre plus the string
			// offset.
			g.drawString(labelString, getCenterX() + labelStrX, getCenterY() + labelStrY, Graphics.HORIZONTAL_CENTER | Graphics.VERTICAL_CENTER);
		}

		if(!isEnabled) {
			// Drawn last so it dims the image and label alike; alpha 127 is about half opacity.
			g.setColor(Color.argb(127, 0, 0, 0));
			g.fillRect(getX(), getY(), getWidth(), getHeight());
		}

	}
}
