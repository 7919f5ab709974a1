package com.mg;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends FullCanvas implements Runnable {

	public static boolean loading=false;
	private static boolean skipPaint=false;

	private Thread thread;
	private static MIDlet midlet = null;
	private static long sleepTime=0;
	private static long frameStart=0;
	
	public static Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);
	public static Font fontPlain = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	public static Font fontSmall = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD,Font.SIZE_SMALL);
	
	private static Graphics bufferGraphics = null;
	private static Image bufferImage = null;
	private static Image backgroundImage = null;
	
	public static Image[] images=null;
	
	public static int colorPlum		 =0x450E0E;
	public static int colorSteel    	 =0x47A14F;
	public static int colorNavy    	 =0x06512F;
	public static int colorDarkGray 	 =0xCCCCCC;
	public static int colorGray 		 =0x999999;
	public static int colorWhite 		 =0xFFFFFF;
	public static int colorBlack    	 =0x000000;
	public static int colorIvory    	 =0xF89AD1;
	public static int colorRed		 =0xFF0000;
	public static int colorOlive		 =0x8EE052;
	public static int colorPale		 =0xA8E77A;
	public static int colorTan		 =0xC0FEA3;
	public static int colorBlue		 =0x0000FF;
	public static int colorYellow	 =0xFFFF00;
	public static int colorLight		 =0xFCB718;
	public static int colorSky		 =0xCA2C2C;
	public static int colorGreen		 =0x168ECE;
	public static int colorTeal		 =0x399C47;
	
	public static int defaultHeight=200;
	public static int frameInterval=200;

	public static int screenWidth=240;
	public static int screenHeight=299;
	public static int canvasWidth=240;
	public static int canvasHeight=299;
	
	public static int keyNum0=Canvas.KEY_NUM0;
	public static int keyNum1=Canvas.KEY_NUM1;
	public static int keyNum2=Canvas.KEY_NUM2;
	public static int keyNum3=Canvas.KEY_NUM3;
	public static int keyNum4=Canvas.KEY_NUM4;
	public static int keyNum5=Canvas.KEY_NUM5;
	public static int keyNum6=Canvas.KEY_NUM6;
	public static int keyNum7=Canvas.KEY_NUM7;
	public static int keyNum8=Canvas.KEY_NUM8;
	public static int keyNum9=Canvas.KEY_NUM9;

	public static int keyPound=Canvas.KEY_POUND;
	public static int keyStar=Canvas.KEY_STAR;

	public static int keyLeft=Canvas.LEFT;
	public static int keyRight=Canvas.RIGHT;
	public static int keyUp=Canvas.UP;
	public static int keyDown=Canvas.DOWN;
	public static int keySelect=-5;
	private static int noValue=-999;
	public static int keyFire=8;
	public static int keyLeftSoftkey=-6;
	public static int keyRightSoftkey=-7;
	public static int keyGameFire=8;
	
	public static int keyUnmapped=-6666;
	
	private static boolean stopped=false;


	//Variables used in the textbox element
	private static String[] lines=null;
	private static int lastTextHash=0;
	private static int textWidth=canvasWidth-10;
	private static int defaultScroll=100;
	public static int scrollbarX=9;
	public static int linesPerPage=1;
	public static int lineCount=0;
	public static int scrollOffset=0;
	private static int colorTrack=0xCCCC99;
	private static int colorThumb=0x669933;
	private static int colorBorder=0x336600;
	private static int scrollbarWidth=4;
	
	//Variables used for softkeys
	private static Command commandLeft=null;
	private static Command commandRight=null;
	private static int softkeyText=colorWhite;
	private static int softkeyOutline=colorBlack;


	private static long[] timers=null;
	private static short[] shortBuffer=null;
	private static int[][] imageTable=null;
	private static byte[] resourceData=null;
	private static boolean imageListSet=false;
	private static String[] imageFiles=null;
	private static boolean packedData=false;
	
	private static Object[] unusedObjects=null;
	private static int[][] unusedGrid=null;
	private static int[] unusedInts=null;
	private static int[] indices=null;
	
	private static int currentIndex=-1;

	private static int lastHeight=canvasHeight;
	public static int lineHeight=fontPlain.getHeight()+2;
	public static int noSelection=-1;
	private static int linesOnScreen=canvasHeight/fontPlain.getHeight();
	private static int lastWidth=canvasWidth;

	public void resizeCanvas(Image bg, int w, int h) {
		
		GameCanvas.canvasWidth = w;
		GameCanvas.canvasHeight = h;

		lastHeight=canvasHeight;
		linesOnScreen=canvasHeight/fontPlain.getHeight();
		lastWidth=canvasWidth;
		textWidth=canvasWidth-10;
		
		GameCanvas.backgroundImage = bg;
		
		serviceRepaints();
		
		// A new buffer is made at the new size; if that fails the previous buffer stays in use.
		try {
			
			bufferImage = Image.createImage(canvasWidth, canvasHeight);
			bufferGraphics = bufferImage.getGraphics();
		} catch (Exception e) {}
	}

	public GameCanvas() {
		thread = new Thread(this);
		init();
	}

	private void init() {

		//Determine the dimensions of the screen.
		screenWidth=this.getWidth();
		screenHeight=this.getHeight();
		
		try {

			bufferImage = Image.createImage(canvasWidth, canvasHeight);
			bufferGraphics = bufferImage.getGraphics();
		} catch (Exception e) {}
		thread.start();
	}

	/**
	 * Maps a device key code to a key code or game action.
	 * Returns keyUnmapped for any other key.
	 */
	public int mapKey(int keyCode) {

		int action=-1;
		
		//Try getting game action from keyCode
		if (!(keyCode==keyLeftSoftkey||keyCode==keyRightSoftkey||keyCode==keyGameFire))
			action=this.getGameAction(keyCode);

		//Number keys, pound, star and softkeys are returned as they are
		if ((keyCode>=keyNum0 && keyCode<=keyNum9) ||
			keyCode==keyPound || keyCode==keyStar||
			keyCode==keyLeftSoftkey||keyCode==keyRightSoftkey||
			keyCode==keyGameFire)
			return keyCode;
		else if (action==keyFire || action==keySelect)
			return action;
		else if (action==keyLeft || action==keyRight ||
				 action==keyUp || action==keyDown)
			return action;
		
		//Return keyUnmapped constant if this key is unmapped, and action to take is undefined
		return keyUnmapped;
	}

	
	/**
	 * Draws a line of text with an outline around it. If the outline color
	 * specified is -1 then no outline is drawn.
	 */
	public void drawOutlinedText(Graphics g, String text, int x, int y,
								  int anchor, int outlineColor,
								  int textColor) {

		if (outlineColor>=0) {
			g.setColor(outlineColor);
			g.drawString(text,x-1,y,anchor);
			g.drawString(text,x+1,y,anchor);
			g.drawString(text,x-1,y-1,anchor);
			g.drawString(text,x+1,y+1,anchor);
			g.drawString(text,x+1,y-1,anchor);
			g.drawString(text,x-1,y+1,anchor);
			g.drawString(text,x,y-1,anchor);
			g.drawString(text,x,y+1,anchor);
		}

		//Draw center text
		if (textColor>=0) {
			g.setColor(textColor);
			g.drawString(text,x,y,anchor);
		}
	}
	
	public void run() {
		
		while (!stopped) {
			
			frameStart=System.currentTimeMillis();

			try {
				
				repaint();
			} catch (Exception e) {}
			// The repaint time is subtracted so each frame takes about frameInterval ms; when
			// painting takes longer, no sleep happens at all.
			sleepTime=frameInterval-(System.currentTimeMillis()-frameStart);

			if (sleepTime>0) {
				
				try {

					thread.sleep(sleepTime);
				} catch (Exception e) {}
			}
		}
	}
	
	public abstract void drawFrame(Graphics g) throws Exception;
	
	/**
	 * Default method for drawing loading frame
	 */
	public void drawLoading(Graphics g) throws Exception { }
	
	public void paint(Graphics g) {
		
		g.setColor(0);
		g.fillRect(0,0,screenWidth,screenHeight);
		
		try {
			
			// While loading the frame is drawn to the off-screen buffer, and the background is
			// drawn straight onto the screen only for normal frames.
			if (loading&&!skipPaint)
				drawLoading(bufferGraphics);
			else {
				
				// draw background
				if (backgroundImage != null)
					g.drawImage(backgroundImage, screenWidth / 2, (screenHeight - backgroundImage.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
				
				// draw frame
				drawFrame(bufferGraphics);
			}
		} catch(Exception e) { e.printStackTrace(); }

		// draw buffered image
		g.setClip((screenWidth - canvasWidth) / 2, (screenHeight - canvasHeight) / 2, canvasWidth, canvasHeight);
		g.drawImage(bufferImage, screenWidth / 2, (screenHeight - canvasHeight) / 2, Graphics.HCENTER | Graphics.TOP);
	}
	
	public void drawText(Graphics g, String text, int margin, int y,
						 int boxWidth, int boxHeight,
						 boolean border) {

		drawScrollingText(g, text, margin, y, boxWidth, boxHeight, border, true);
	}

	public void drawScrollingText(Graphics g, String text, int margin, int y,
						 int boxWidth, int boxHeight,
						 boolean border, boolean reset) {

		//Set global properties
		textWidth=boxWidth;
		scrollbarX=boxWidth-scrollbarWidth;

		//No text is drawn if there is no text to draw
		if (text==null)
			return;

		//Determine how many lines may be drawn on the screen
		linesPerPage=(boxHeight)/(g.getFont().getHeight());
		
		//If the text has changed...
		if (text.hashCode() != lastTextHash ) {
			lines=GameCanvas.wrapText(g,text,textWidth);
			
			if (lines==null)
				lineCount=0;
			else
				lineCount=lines.length;

			if (reset)
				scrollOffset=0;
			
			lastTextHash=text.hashCode();
		}

		for (int lineIndex=0; lineIndex<lineCount; lineIndex++) {
			
			if (lineIndex>=scrollOffset &&
				lineIndex < scrollOffset+linesPerPage)  {
				
				g.drawString(lines[lineIndex],
							 margin, y+(lineIndex-scrollOffset)*fontPlain.getHeight(),
							 Graphics.LEFT | Graphics.TOP);
			}

		
		}
		
		//Draw scroll bar if more text lines than we can display and
		//the border flag is set
		if (border && lineCount>linesPerPage) {
			
			drawScrollbar( g, margin, y, textWidth,
							boxHeight, lineCount, linesPerPage,
							scrollOffset);
		}

	}
	
	/**
	 * Draws the scrollbar to the right of the text box. The thumb offset
	 * and height are the track's share of the total line count.
	 */
	public void drawScrollbar(Graphics g, int x, int y, int w,
								int h, int totalLines,
							   int linesPerPage, int scrollOffset) {


		//Draw outside track
		int border=0;
		
		// The height passed in is ignored; the track is as tall as the visible lines in the
		// current font.
		h= g.getFont().getHeight()*linesPerPage;
		y+=border;

		h+=border*2;
		x=x+w;
		w=scrollbarWidth;
		
		g.setColor(colorTrack);
		g.fillRect(x,y,w,h);
		
		g.setColor(colorBorder);
		g.drawRect(x,y,w,h);

		// Offset and thumb height are the track's share of the line count, so with 20 lines, 5 per
		// page, offset 10 and a 100 pixel track the thumb starts 50 pixels down and is 25 pixels tall.
		int offset=h*scrollOffset/totalLines;
		int stripeHeight=(h*linesPerPage/totalLines);

		if (stripeHeight<1) {
			
			stripeHeight=1;
		}
		
		//Center track
		g.setColor(colorThumb);
		g.fillRect(x+1,y+offset+1,w-1,stripeHeight);
	}

	/**
	 * Scrolls the scrollbar up one notch.
	 */
	public void scrollUp() {
		scrollOffset--;
		if (scrollOffset<0)
			scrollOffset=0;		
	}

	/**
	 * Scrolls the scrollbar down one notch.
	 */
	public void scrollDown() {
		scrollOffset++;
		
		// The offset never goes beyond the point where the last page is full; if the text fits on
		// one page it stays at 0.
		if (scrollOffset>lineCount-linesPerPage) {
			scrollOffset=lineCount-linesPerPage;
		
			if (scrollOffset<0)
				scrollOffset=0;
		}
		
	}
	
	/**
	 * Scrolls the text down by one page of linesPerPage lines.
	 */
	public void nextPage() {
		scrollOffset+=linesPerPage;
		
		if (scrollOffset>lineCount-linesPerPage) {
			scrollOffset=lineCount-linesPerPage;
		
			if (scrollOffset<0)
				scrollOffset=0;	
		}
	}
	
	/**
	 * Scrolls the text up by one page of linesPerPage lines.
	 */
	public void previousPage() {
		scrollOffset-=linesPerPage;
		
		if (scrollOffset<0)
			scrollOffset=0;
	}
	
	/**
	 * Scrolls the text to the top of the textbox.
	 */
	public void scrollTop(){
		scrollOffset=0;
	}

	/**
	 * Wraps the raw text into lines no wider than maxWidth.
	 * Lines break at '\n' characters and at the two-character
	 * sequence "\n". Words are not kept together; a line is broken
	 * at the character that no longer fits.
	 */
	public static String[] wrapText(Graphics g, String text, int maxWidth) {
		
		Vector v=new Vector();
		String currentString=null;
		String currentText="";
		StringBuffer currentStringBuffer=null;
		int charCount=0;
		char currentChar;
		
		for (int index=0; index<text.length(); index++) {
			
			currentChar=text.charAt(index);

			//Check for linefeed character
			if (currentChar=='\n') {
				
				v.addElement(currentText);
				currentText="";
			}

			//Check for escape character
			else if (currentChar=='\\') {
				
				//If next char is n, go onto next line
				if (index+1<text.length() && text.charAt(index+1)=='n') {
					
					v.addElement(currentText);
					currentText="";
					
					index++;
				} else {
					
					//Keep the backslash as a normal character
					currentText=currentText+currentChar;
					
					//If new line too long, start over
					if (g.getFont().stringWidth(currentText)>maxWidth) {
						
						//Transfer to next line
						v.addElement(currentText.substring(0,currentText.length()-1));
						// The character that overflowed starts the next line, so wrapping can
						// split words.
						currentText=""+currentChar;
					}
				}
			} else {
				
				//Add a standard character
				currentText=currentText+currentChar;
				
				//If new line too long, start over
				if (g.getFont().stringWidth(currentText)>maxWidth) {
					
					//Go to next line
					v.addElement(currentText.substring(0,currentText.length()-1));
					currentText=""+currentChar;
				}
			}
		}
		
		//Add final line
		v.addElement(currentText);
		
		String[] l=new String[v.size()];
		
		for (int i=0; i<v.size(); i++) {
			
			l[i]=(String) v.elementAt(i);
		}
		

		v.removeAllElements();
		v=null;
		g=null;
		
		return l;
	}
	
	/**
	 * Draws the left softkey.
	 */
	public void drawLeftSoftkey(Graphics g, Image image, String text, boolean border) {
		
		drawSoftkeys(g, image, text, true, border);
	}
	
	/**
	 * Draws the right softkey.
	 */
	public void drawRightSoftkey(Graphics g, Image image, String text, boolean border) {

		//Draws image or text for right soft key. If both are null,
		//nothing at all will be drawn.
		drawSoftkeys(g, image, text, false, border);
	}
	
	/**
	 * Draws one of two softkeys. The left flag determines which softkey
	 * to actually use (true for left). If the image is null, the string
	 * value is drawn with an outline, but only if the border flag is set.
	 *
	 * If the image and string value is null, nothing will be drawn.
	 */
	public void drawSoftkeys(Graphics g, Image image, String text,
							 boolean left, boolean border) {
		
		g.setFont(fontSmall);

		if (left) {
			if (image!=null)
				drawImageAt(g,image,1,canvasHeight-1,Graphics.LEFT | Graphics.BOTTOM);
			else if (border && text!=null)
				drawOutlinedText(g,text,1,canvasHeight-1,Graphics.LEFT | Graphics.BOTTOM,softkeyOutline,softkeyText);
		} else {
			if (image!=null)
				drawImageAt(g,image,canvasWidth-1,canvasHeight-1,Graphics.RIGHT | Graphics.BOTTOM);
			else if (border && text!=null)
				drawOutlinedText(g,text,canvasWidth-1,canvasHeight-1,Graphics.RIGHT | Graphics.BOTTOM,softkeyOutline,softkeyText);
		}
	}
	
	/**
	 * Draws a region of the image, clipped to the canvas.
	 */
	public void drawImageRegion(Graphics g, Image image, int X, int Y,
								int sx, int sy, int sw, int sh, int anchor) {

		if (sh > image.getHeight()) sh = image.getHeight();
		if (sw > image.getWidth()) sw = image.getWidth();
		
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) X-=(sw/2);
		else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) X-=sw;
		
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) Y-=sh;
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) Y-=(sh/2);
		
		int clipX = X;
		int clipY = Y;
		
		if (0 > X) {
			
			clipX=0;
			sw+=X;
		}
		
		// After these adjustments sw and sh can be zero or negative when the region lies fully off
		// the canvas, and setClip then draws nothing.
		if (X+sw >= canvasWidth) {
			
			sw=canvasWidth-X;
		}
		
		if (0 > Y) {
			
			clipY=0;
			sh+=Y;
		}
		
		if (Y+sh >= canvasHeight) {
			
			sh=canvasHeight-Y;
		}

		g.setClip(clipX, clipY, sw, sh);
		// The image is shifted by the source offset so that only the sx,sy region falls inside the
		// clip.
		g.drawImage(image, X-sx, Y-sy, 0);
		// Resets the clip to the whole canvas so later drawing is not cut to this region.
		g.setClip(0,0,canvasWidth, canvasHeight);
	}
	
	/**
	 * Draws the image at the given anchor point if both the image
	 * and the graphics are set.
	 */
	public void drawImageAt(Graphics g, Image image, int x, int y, int anchor) {
		
		if (image==null || g==null)
			return;
		
		//Draw the image at the point specified by x and y
		g.drawImage(image, x, y, anchor);
	}
	
	/**
	 * Load data into a single byte array.
	 */
	private static void loadImageData(String packName) {
		
		try {
			
			System.out.println("Debug 0.1:"+packName);
			int currentOffset=0;
			InputStream dataInput=(new Object()).getClass().getResourceAsStream(packName);
			
			//Read in how many images there are
			int imageCount=readThreeBytes(dataInput);
			System.out.println("Debug 0.2:"+imageCount);

			images=new Image[imageCount];
			imageTable=new int[imageCount][2];
			
			//Get the images lengths and offsets within the byte array
			System.out.println("Debug 0.3:");
			
			for (int imageIndex=0; imageIndex<imageCount; imageIndex++) {
				
				// Column 0 takes the first three-byte field of each entry and column 1 the running
				// sum of the second field, which makes resourceData exactly as long as all images
				// together.
				imageTable[imageIndex][0]=readThreeBytes(dataInput);
				currentOffset+=readThreeBytes(dataInput);
				imageTable[imageIndex][1]=currentOffset;
			}
			
			System.out.println("Debug 0.4:"+currentOffset);
			resourceData=new byte[currentOffset];
			// Reads until the array is full, since one read call may return fewer bytes.
			new DataInputStream(dataInput).readFully(resourceData);
			dataInput.close();

			System.out.println("Debug 0.5");
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	
	/**
	 * Sets the image list for this GameCanvas
	 */
	public static void setImageFiles(String[] fileList) {
		imageListSet=true;
		imageFiles=fileList;
		
		//If a image list added, start..
		if (imageFiles!=null) {
			
			//Loads entire data stream if the first entry contains 'data://'
			if (imageFiles[0].toLowerCase().indexOf("data://")>=0) {
				
				packedData=true;
				loadImageData(imageFiles[0].substring(6));
			} else {
				
				//One slot per image file
				packedData=false;
				images=new Image[imageFiles.length];
			}
		}
	}

	/**
	 * Loads a single image to the images array.
	 */
	public static void loadImage(int imageNumber) throws Exception, Error {
		
		if (!imageListSet) {
			
			throw new Exception("Please set Image file list first.");
		}
		
		if (images[imageNumber]==null) {
			
			if (packedData) {
				
				if (resourceData==null) {
					
					// Reloading the pack makes a new images array, so the images loaded so far are kept
					Image[] loaded=images;
					loadImageData(imageFiles[0].substring(6));
					images=loaded;
				}

				//Load image for an offset
				images[imageNumber]=Image.createImage(resourceData,imageOffset(imageNumber),imageLength(imageNumber));
				
			} else {
				
				//Loads an image from a name
				images[imageNumber]=Image.createImage(imageFiles[imageNumber].substring(6));
			}
		}
	}
	
	/**
	 * Loads the listed images to the images array.
	 */
	public void preloadImages(int[] imageNumberList) throws Exception, Error {
		
		byte[][] b=null;

		// Set before the repaint so paint draws the loading screen while images load; it is
		// cleared again when an image of a plain list fails to load.
		loading=true;
		
		System.out.println("Debug 0");
		repaint();
		serviceRepaints();
		System.out.println("Debug 1");
		
		//Reset the images list if images had already been set
		if (images!=null) {
			
			for (int i=0; i<images.length; i++) {
				
				images[i]=null;
			}
			
			images=null;
			System.gc();
		}

		//Discard the previous data
		System.out.println("Debug 2");
		resourceData=null;

		//Load all image data of a pack; a plain list gets one slot per image file again
		if (packedData)
			loadImageData(imageFiles[0].substring(6));
		else
			images=new Image[imageFiles.length];
		System.out.println("Debug 3");
		
		if (packedData) {
			
			try {
				
				System.out.println("Debug 4");
				b=new byte[images.length][];
				
				//Copy each given image to the separate buffer
				for (int i=0; i<imageNumberList.length; i++) {

					// Only the listed images get their own copy, so the large resourceData array
					// can be released before the images are decoded.
					b[imageNumberList[i]]=new byte[imageLength(imageNumberList[i])];
					System.arraycopy(resourceData, imageOffset(imageNumberList[i]), b[imageNumberList[i]], 0, imageLength(imageNumberList[i]));
				}

				//Discard the rest of the data, unconditionally
				resourceData=null;
				// Collects the packed data before decoding so both do not take memory at the same
				// time.
				System.gc();

				System.out.println("Debug 5");
				System.out.println("Debug 6");

				//Create each image from its buffer
				for (int i=0; i<imageNumberList.length; i++) {

					images[imageNumberList[i]]=Image.createImage(b[imageNumberList[i]],0,imageLength(imageNumberList[i]));
				}

				System.out.println("Debug 7");
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			System.out.println("Debug 8");
		} else {
				
			System.out.println("Debug 9");
			System.out.println("Debug 10");
			
			try {
				
				for (int i=0; i<imageNumberList.length; i++) {

					if (images[imageNumberList[i]]==null) {
						
						loadImage(imageNumberList[i]);
					}
				}
			} finally {
				
				loading=false;
			}
			
			System.out.println("Debug 11");
		}
		
		resourceData=null;
		
		if (b!=null) {
			
			for (int i=0; i<b.length; i++) {
				
				b[i]=null;
			}
		}

		System.out.println("Debug 12");
		loading=false;
	}

	
	/**
	 * Offset for an index.
	 */
	private static int imageOffset(int index) {
		
		if (index>0) {
			
			// imageTable[i][1] holds the running end offset, so image i starts where image i-1
			// ends. Image 0 always starts at 0.
			return imageTable[index-1][1];
		}
		
		return 0;
	}
	
	/**
	 * Length for an index position.
	 */
	private static int imageLength(int index) {
		
		//Return length of the image result
		if (index>0)
			 return (imageTable[index][1]-imageTable[index-1][1]);
		
		// With ends 500 and 1300, image 0 is 500 bytes long and image 1 is 1300-500 = 800 bytes
		// long.
		return imageTable[index][1];
	}

	/**
	 * Reads a three-byte little-endian number from the stream.
	 */
	private static int readThreeBytes(InputStream i) {
		
		int s=0;
		
		try {
			
			// Reads three bytes low byte first, so bytes 0x10 0x02 0x00 give 0x0210 = 528. A read
			// past end of stream returns -1, which sets every bit and yields -1.
			s=i.read() | i.read()<<8 | i.read()<<16;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}

	/**
	 * Splits a string into an array based
	 * on a delimiter. Text after the last delimiter is not included.
	 */
	public static String[] splitString(String data, String delimiter) {

		Vector v=new Vector();
		int pos=0;
		
		while ((pos=data.indexOf(delimiter))>=0 && data.length()>0) {
			
			//Take the part before the delimiter and continue after it
			v.addElement(data.substring(0,pos));
			data=data.substring(pos+delimiter.length(),data.length());
		}

		//Copy Vector to a string array
		String[] s=new String[v.size()];
		
		for (int i=0; i<v.size(); i++) {
			
			s[i]=(String) v.elementAt(i);
		}

		v=null;
		return s;
	}

	/**
	 * Adds a new record to the given store.
	 * Returns the ID of the new record
	 */
	public static int addRecord(String storeName, byte[] data, int offset, int bufferSize) throws Exception {

		RecordStore recordStore = null;
		int newID=0;

		recordStore=recordStore.openRecordStore(storeName, false);
		try {
			newID=recordStore.addRecord(data,offset,bufferSize);
		} finally {
			recordStore.closeRecordStore();
		}
		recordStore=null;

		return newID;
	}

	/**
	 * Sets a record in the given store.
	 */
	public static boolean setRecord(String storeName, byte[] data, int offset, int bufferSize,
									int recordID) throws Exception {

		RecordStore recordStore = null;
		
		recordStore=recordStore.openRecordStore(storeName, false);
		try {
			recordStore.setRecord(recordID, data,offset,bufferSize);
		} finally {
			recordStore.closeRecordStore();
		}
		recordStore=null;

		return true;
	}

	/**
	 * Reads a record from the given store. If no record was found or could not be accessed a zero-byte byte[]
	 * is returned.
	 */
	public static byte[] readRecord(String storeName, int recordID) throws Exception {
		
		byte[] b=null;
		RecordStore recordStore = null;
		
		try {

			recordStore=recordStore.openRecordStore(storeName, false);
			b=recordStore.getRecord(recordID);
			recordStore.closeRecordStore();
			recordStore=null;

			//Empty record
			if (b==null)
				b=new byte[]{1};
		} catch (Exception e) {

			if (recordStore!=null)
				recordStore.closeRecordStore();

			//Return a zero length byte array if this fails
			return new byte[0];
		}
		
		return b;
	}
	
	/**
	 * Creates a record store on the device. This takes the name of the recordStore array as a parameter
	 */
	public static void createRecordStore(String storeName) throws Exception {

		RecordStore recordStore = null;
		
		recordStore=recordStore.openRecordStore(storeName, true);
		recordStore.closeRecordStore();

		recordStore=null;
	}

	/**
	 * Checks whether a record store exists by trying to open it.
	 */
	public static boolean recordStoreExists(String storeName) throws Exception {

		RecordStore recordStore = null;
		
		try {

			recordStore=recordStore.openRecordStore(storeName, false);
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			
			if (recordStore!=null) {
				
				recordStore.closeRecordStore();
			}
			
			return false;
		}
	}
	
	/**
	 * Reads a record from the given store, discarding any
	 * error results and returning a zero size byte array on error.
	 */
	public static byte[] readRecordSafe(String storeName, int recordID) {
		
		try {

			if (recordStoreExists(storeName)) {
				
				// Record IDs in RMS start at 1, so the caller's zero-based recordID is shifted up
				// by one here and in saveRecord.
				return readRecord(storeName, recordID+1);
			}
		} catch (Exception e) {}

		return new byte[0];
	}
	
	/**
	 * Saves the specified data to the appropriate
	 * storeName and the recordID. It AUTOMATICALLY
	 * CREATES A RECORD STORE if the RecordStore
	 * cannot be found.
	 */
	public static void saveRecord(String storeName, int recordID, byte[] rawData) throws Exception {
		
		if (rawData==null || rawData.length==0) {

			System.out.println("Error found while saving data to RMS "+storeName+
				" with ID "+recordID+" : Bad Data or may be null\n"+
				(rawData==null ? "null" : new String(rawData,"UTF-8")));
			System.out.println("Result : Cancelled.");
			
			return;
		}

		//Create the record store if it does not exist
		if (!recordStoreExists(storeName)) {
			
			createRecordStore(storeName);

			// Pads the store with one-byte placeholder records so that IDs up to recordID+1 exist;
			// addRecord assigns IDs in order, so recordID+1 placeholders cover 1..recordID+1.
			for (int index=0; index<recordID+1; index++) {

				//Add a new record
				addRecord(storeName, new byte[]{1}, 0, 1);
			}
		} else {

			for (int index=0; index<recordID+1; index++) {

				//Read a possible record
				if (readRecord(storeName, index+1).length==0)
					addRecord(storeName, new byte[]{1}, 0, 1);
			}
		}
		
		//Add the record if it is missing, otherwise overwrite it
		if (readRecord(storeName, recordID+1).length==0)
			addRecord(storeName, rawData, 0, rawData.length);
		else
			setRecord(storeName,rawData,0, rawData.length, recordID+1);
	}

	/**
	 * Load data and return as a byte array.
	 */
	public static byte[] readResource(String packName) throws IOException {
		InputStream dataInput=(new Object()).getClass().getResourceAsStream(packName);
		// Reads to the end of the stream, since available() may report less than the whole resource.
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		int c;
		
		while ((c=dataInput.read())!=-1)
			out.write(c);
		dataInput.close();
		
		return out.toByteArray();
	}

}
