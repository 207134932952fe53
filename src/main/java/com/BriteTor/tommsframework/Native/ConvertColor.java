/*
 * Converts raw YUV 4:2:0 frames between layouts and into packed ARGB pixels, in Java and through
 * the ColorConvert native library loaded when the class initializes. The RGBA methods cut a
 * rectangle from a frame and return one int per pixel; the Java path maps each pixel through
 * YUVToRGB. The NV21 and YV12 methods rework a frame in place and return without change when the
 * array length is not width*height*3/2. The convertYUV420 methods instead return a new rotated and
 * flipped copy and throw on bad input. Every method is static, so calls share no state.
 */
package com.BriteTor.tommsframework.Native;

import java.io.IOException;

public class ConvertColor {
	private static final String TAG = "ConvertColor";

	static {
		System.loadLibrary("ColorConvert");
	}
	
	/**
	 * Java crop-and-convert for a frame with a luma plane followed by interleaved chroma pairs.
	 * left, top, right and bottom size the result inclusively, and each pixel is stored at row
	 * i-top, column j-left, with rows right-left+1 long; e.g. left 0, right 3, top 0, bottom 1
	 * gives an 8-int buffer with rows of 4.
	 */
	public static int[] NV12ToRGBA_J(byte[] yuv, int width, int height, int left, int top, int right, int bottom)
	{
		int halfwidth = width/2;
		int  bufferSize = (right -left+1)*(bottom - top +1);
		int[] rgb = new int[bufferSize];
		int y, u ,v;
		for (int i=top;i<bottom;++i)
		{
			for(int j=left;j<right;++j)
			{
				// get y
				y = yuv[i*width + j]&0xff;
				
				// get u & v
				int offset = (width * height) + (i / 2)*2 *(halfwidth) + (j / 2)*2;
				// The chroma pair for pixel (j,i) starts after the width*height luma bytes, at
				// chroma row i/2 (width bytes per row) and even byte j/2*2. For example, width 4,
				// height 4 and pixel (3,3) give 16 + 4 + 2 = 22. U is the first byte and V the
				// second, and both are centered by subtracting 128.
				u = (yuv[offset]&0xff) - 128;
				v = (yuv[offset + 1]&0xff) -128;
				
				// convert to rgb
				rgb[(i-top)*(right-left+1) + (j-left)] = YUVToRGB(y, u, v);
			}
		}
		
		return rgb;
	}
	
	public static  int[] NV12ToRGBA(byte[] yuv, int width, int height, int left, int top, int right, int bottom)
	{
		// The native side takes the output row stride in bytes: each int pixel is 4 bytes, so a
		// 4-pixel-wide crop gives 16.
		int outSrtideInByte = (right-left+1)*4;
		int bufferSize = (right-left+1) * (bottom-top+1);
		
		int[] rgba = new int[bufferSize];
		
		// The native argument order differs from this method's: left, top, full width and height,
		// then crop width and height.
		int ret = nativeNV12ToRGBA(yuv, rgba, outSrtideInByte,  left, top, width, height, (right-left+1), (bottom-top+1));
		// Any nonzero native result counts as failure and yields null, and the filled buffer is
		// dropped.
		if(ret != 0) {
			return null;
		}
		
		return rgba;
	}
	
	/**
	 * Uses the same crop and stride rules as NV12ToRGBA, but reads the source through the native
	 * I420 routine.
	 */
	public static  int[] I420ToRGBA(byte[] yuv, int width, int height, int left, int top, int right, int bottom)
	{
		int outSrtideInByte = (right-left+1)*4;
		int bufferSize = (right-left+1) * (bottom-top+1);
		
		int[] rgba = new int[bufferSize];
		int ret = nativeI420ToRGBA(yuv, rgba, outSrtideInByte,  left, top, width, height, (right-left+1), (bottom-top+1));
		if(ret != 0) {
			return null;
		}
		
		return rgba;
	}
	
	  public void I420ToRGBA() {
	  }
	
	/**
	 * The length check guards the native call: width 4, height 2 needs exactly 12 bytes, and any
	 * other length returns without touching the data.
	 */
	public static void NV21ToNV12(byte[] data, int width, int height) {
		int frameSize = width * height;
		if(data.length != frameSize + frameSize/2) {
			return;			
		}
		
		nativeNV21ToNV12(data, width, height);
	}
	
	public static void NV21ToNV12_J(byte[] data, int width, int height) {
		int frameSize = width * height;
		if(data.length != frameSize + frameSize/2) {
			return;			
		}
		// Swaps the two bytes of every chroma pair after the luma plane, which turns V,U order
		// into U,V; the luma bytes stay as they are.
		for(int i=frameSize;i<data.length; i+= 2) {
			byte temp = (byte)(data[i]&0xff);
			data[i] = (byte)((data[i+1]&0xff));
			data[i+1] = (byte)((temp&0xff));
		}
	}
	
	/**
	 * Reworks an NV21 frame in place under two flags. With neither flag it does nothing. Mirror
	 * alone swaps each chroma pair. Flip alone reverses every row left to right but keeps the byte
	 * order inside each pair. Both flags reverse the rows and also swap each pair's bytes.
	 */
	public static void NV21ToNV12_J(byte[] data, int width, int height, boolean mirror, boolean flip) {
		
		int frameSize = width*height;
		
		// check buffer
		if(data.length != frameSize + frameSize/2) {
			return;
		}
		
		// without flip and mirror
		if(mirror==false && flip==false) {
			// do nothing
			return;
		}
		
		// mirror only (nv21->nv12)
		if(mirror == true && flip == false) {
			// switch data (like nv21 -> nv12)
			for(int i=frameSize;i<data.length; i+= 2) {
				byte temp = data[i];
				data[i] = data[i+1];
				data[i+1] = temp;
			}
			
			return;
		}
		
		int halfWidth = width/2;
		if(mirror==false)
		{
			// flip only (nv21 -> nv21)
			if(flip == true) {
				// Reverses each luma row by swapping column w with width-1-w across the first half
				// of the columns; an odd middle column stays in place.
				for(int h=0;h<height; h++)
				{
					for(int w=0;w<halfWidth;w++) {
						int s = h*width+w;
						int e = ((h+1)*width)-1 - w;
						
						byte temp = data[s]; data[s] = data[e]; data[e] = temp;
					}
				}
				
				int halfHeight = height/2;
				// Reverses the order of interleaved pairs in each of the height/2 chroma rows.
				// Pairs start at even offsets, so the pair at w swaps with the one starting at
				// width-2-w; with width 8, bytes 0-1 swap with 6-7 and bytes 2-3 with 4-5.
				for(int h=0;h<halfHeight; h++)
				{
					for(int w=0;w<halfWidth;w+=2) {
						int s= frameSize + h*width+w;
						int e= frameSize + ((h+1)*width)-2 - w;
						
						byte temp = data[s]; data[s] = data[e]; data[e] = temp;
						temp = data[s+1]; data[s+1] = data[e+1]; data[e+1] = temp;
					}
				}
				
				return;
			}
		}
		
		// flip and mirror combination (nv21 -> nv12)
		if(mirror == true && flip == true) {
			for(int h=0;h<height; h++)
			{
				for(int w=0;w<halfWidth;w++) {
					int s = h*width+w;
					int e = ((h+1)*width)-1 - w;
					
					byte temp = data[s]; data[s] = data[e]; data[e] = temp;
				}
			}
			
			int halfHeight = height/2;
			halfWidth = width/2;
			for(int h=0;h<halfHeight; h++)
			{
				for(int w=0;w<halfWidth;w+=2) {
					int s= frameSize + h*width+w;
					int e= frameSize + ((h+1)*width)-2 - w;
					
					byte tempU = data[s];
					byte tempV = data[s+1];
					
					byte endU = data[e];
					byte endV = data[e+1];
					
					// Same pair reversal as the flip-only case, but each moved pair also has its
					// two bytes exchanged.
					data[s] = endV; data[s+1] = endU;
					data[e] = tempV; data[e+1] = tempU;
				}
			}
			
			return;
		}
	}
	
	// native function...
	private static native int nativeI420ToRGBA(byte[] yuv, int[] rgba, int outStrideInByte, int left, int top, int width,  int height, int outWidth, int outHeight);
	private static native int nativeNV12ToRGBA(byte[] yuv, int[] rgba, int outStrideInByte, int left, int top, int width,  int height, int outWidth, int outHeight);
	private static native void nativeNV21ToNV12(byte[] data, int width, int height);
	
	
	/**
	 * Swaps the two chroma planes in place, each frameSize/4 bytes long. For example, width 4 and
	 * height 4 swap bytes 16-19 with bytes 20-23. A wrong length returns silently.
	 */
	public static void YV12toI420(byte [] data, int width, int height) {
		int frameSize = width * height;
		if(data.length != frameSize + frameSize/2) {
			return;
		}
		int temp;
		int vstart = frameSize + frameSize/4;
		int ustart = frameSize;
		int step = frameSize/4;
		for(int i = 0; i < step; i++) {
			temp = data[ustart+i]&0xff;
			data[ustart+i] = data[vstart+i];
			data[vstart+i] = (byte)temp;
		}
	}
	
	/**
	 * Reworks a YV12 frame in place under two flags. With neither flag it does nothing, and mirror
	 * alone swaps the chroma planes. Both flags reverse the luma rows and swap the planes while
	 * reversing each chroma row. Flip alone reverses the luma and chroma rows but keeps the planes
	 * where they are.
	 */
	public static void YV12toI420(byte [] data, int width, int height, boolean mirror, boolean flip) {
		int frameSize = width * height;

		if(data.length != frameSize + frameSize/2) {
			return;
		}
		
		if(mirror==false && flip ==false)
		{
			// do nothing
			return;
		}
		
		// yv12 -> i420 (mirror)
		if(mirror==true && flip == false)
		{
			// process only (yv12->i420)
			int temp;
			int vstart = frameSize + frameSize/4;
			int ustart = frameSize;
			int step = frameSize/4;
			for(int i = 0; i < step; i++) {
				temp = data[ustart+i]&0xff;
				data[ustart+i] = data[vstart+i];
				data[vstart+i] = (byte)temp;
			}
			
			return;
		}
		
		int halfWidth = width/2;
		if(mirror==true)
		{
			// flip (yv12->i420)
			if(flip ==true) {
				for(int h=0;h<height; h++)
				{
					for(int w=0;w<halfWidth;w++) {
						int s = h*width+w;
						int e = ((h+1)*width)-1 - w;
						
						byte temp = data[s]; data[s] = data[e]; data[e] = temp;
					}
				}
				
				frameSize = width*height;
				int ustart = frameSize;
				int vstart = frameSize + frameSize/4;
				halfWidth = width/2;
				int halfHeight = height/2;
				// The byte at column w of a row in the first chroma plane trades places with the
				// byte at column halfWidth-1-w of the same row in the second plane, so a single
				// pass both swaps the planes and reverses their rows.
				for(int h=0;h<halfHeight; h++)
				{
					for(int w=0;w<halfWidth;w++) {
						int s= ustart + h*halfWidth+w;
						int e= vstart + ((h+1)*halfWidth)-1 - w;
						
						byte temp = data[s]; data[s] = data[e]; data[e] = temp;
					}
				}
				
				return;
			}
		}
		
		// flip only
		if(mirror==false && flip==true) {
			for(int h=0;h<height; h++)
			{
				for(int w=0;w<halfWidth;w++) {
					int s = h*width+w;
					int e = ((h+1)*width)-1 - w;
					
					byte temp = data[s]; data[s] = data[e]; data[e] = temp;
				}
			}
			
			frameSize = width*height;
			int ustart = frameSize;
			int vstart = frameSize + frameSize/4;
			halfWidth = width/2;
			int halfHeight = height/2;
			
			// Looping to a quarter of the width covers half of each chroma row, so each byte is
			// swapped once; width 8 swaps chroma columns 0 with 3 and 1 with 2 in both planes.
			int quramWidth = width/2/2; // half of a chroma row
			for(int h=0;h<halfHeight; h++)
			{
				for(int w=0;w<quramWidth;w++) {
					int su= ustart + h*halfWidth+w;
					int eu= ustart + ((h+1)*halfWidth)-1 - w;

					int sv = vstart+ h*halfWidth+w;
					int ev = vstart+ ((h+1)*halfWidth)-1 - w;
					
					byte stemp = data[su]; 
					byte etemp = data[eu];
					byte endtemp = data[ev];
					byte ndtemp = data[sv];
					
					data[su] = etemp; data[eu] = stemp; data[sv] = endtemp; data[ev] = ndtemp;
				}
			}
			
			return;
		}
		
	}
	
	/**
	 * rotate must be 0, 90, 180 or 270, or IllegalArgumentException is thrown. A length other than
	 * width*height*3/2 throws IOException. The result is a new array of the same length.
	 */
	public static byte[] convertYUV420SemiPlanar( byte[] data, int imageWidth, int imageHeight, int rotate, boolean flipX, boolean flipY) throws IOException
	{
		if(rotate % 90 != 0 || rotate < 0 || rotate > 270)
		{
			throw new IllegalArgumentException("0 <= rotation < 360, rotation % 90 == 0");
		}
		else
		{
			
			int size = imageWidth * imageHeight;
			
			if(size* 3 / 2 != data.length)
			{
				throw new IOException("provided width and height don't jive with the data length (" + data.length + "). Width: " + imageWidth + " height: " + imageHeight + " = data length: " + size * 3 / 2);
			}
			else
			{
				byte[] output = new byte[data.length];

				// Rotation becomes a transpose plus axis reversals: 90 and 270 transpose, 180 and
				// 270 reverse rows, and x is reversed for 90 and 180, or for 0 and 270 when flipX
				// is set. For example, rotate 90 without flipX sends pixel (x,y) to column
				// height-1-y, row x.
				boolean swap = rotate % 180 != 0;
				boolean xflip = flipX ? rotate % 270 == 0:rotate % 270 != 0;
				boolean yflip = rotate >= 180;

				for(int y = 0; y < imageHeight; ++y) {
					for(int x = 0; x < imageWidth; ++x) {
						int yIn = y * imageWidth + x;


						// The input chroma pair for (x,y) lies in chroma row y/2, each row
						// imageWidth bytes long after the luma plane, starting at the even byte
						// x&~1.
						int uIn = imageWidth*(y>>1) + size + (x&~1);
						int vIn = uIn +1;
						
						int widthOut = swap ? imageHeight : imageWidth;
						int heightOut = swap ? imageWidth : imageHeight;
						
						int xOut = swap ? y : x;
						int yOut = swap ? x : y;
						
						if(xflip) {
							xOut = widthOut - xOut - 1;
						}

						if(yflip) {
							yOut = heightOut - yOut - 1;
						}
						
						// Output chroma rows use the output width, and each output pair is written
						// once for every pixel of its 2x2 block.
						int uOut = size + widthOut*(yOut>>1) + (xOut&~1);
						int vOut =  uOut +1;
						
						output[widthOut*yOut + xOut] = (byte) (0xff & data[yIn]);

						// With flipY set, the two chroma bytes are written in exchanged order; no
						// pixel changes position because of flipY.
						output[uOut] = (byte) (0xff & data[flipY?vIn:uIn]);
						output[vOut] = (byte) (0xff & data[flipY?uIn:vIn]);
					}
				}
				
				return output;
			}
		}
		
	}	
	
	/**
	 * Planar counterpart of convertYUV420SemiPlanar with the same checks and rotation rules; U and
	 * V are separate planes of size/4 bytes each, with V following U.
	 */
	public static byte[] convertYUV420Planar( byte[] data, int imageWidth, int imageHeight, int rotate, boolean flipX, boolean flipY) throws IOException
	{
		if(rotate % 90 != 0 || rotate < 0 || rotate > 270)
		{
            throw new IllegalArgumentException("0 <= rotation < 360, rotation % 90 == 0");
        }
        else
        {
            int size = imageWidth * imageHeight;
            
            if(size* 3 / 2 != data.length)
            {
                throw new IOException("provided width and height don't jive with the data length (" + data.length + "). Width: " + imageWidth + " height: " + imageHeight + " = data length: " + size * 3 / 2);
            }
            else
            {
                byte[] output = new byte[data.length];
                
    			boolean swap = rotate % 180 != 0;
    			boolean xflip = flipX ? rotate % 270 == 0:rotate % 270 != 0;
    			boolean yflip = rotate >= 180;				

                for(int y = 0; y < imageHeight; ++y) {
                    for(int x = 0; x < imageWidth; ++x) {
                        int yIn = y * imageWidth + x;
                        
                        // Each chroma sample covers a 2x2 block: U sits at row y/2, column x/2 of
                        // a plane imageWidth/2 wide, and V sits at the same place size/4 bytes
                        // later.
                        int uIn = y / 2 * (imageWidth / 2) + x / 2 + size;
                        int vIn = uIn + size / 4;
                    	
    					int widthOut = swap ? imageHeight : imageWidth;
    					int heightOut = swap ? imageWidth : imageHeight;
    					
    					int xOut = swap ? y : x;
    					int yOut = swap ? x : y;
    					
    					if(xflip) {
    						xOut = widthOut - xOut - 1;
    					}

    					if(yflip) {
    						yOut = heightOut - yOut - 1;
    					}
    					
    					int yOutIdx = yOut * widthOut + xOut;
    					int uOutIdx =yOut/2*(widthOut/2) + xOut/2+size;
    					int vOutIdx = uOutIdx + size/4;
    					
                    	output[yOutIdx] = (byte) (0xff & data[yIn]);

                    	if(flipY) {
                    		output[uOutIdx]= (byte)(0xff & data[vIn]);
                    		output[vOutIdx]= (byte)(0xff & data[uIn]);
                    	} else {
                    		output[uOutIdx]= (byte)(0xff & data[uIn]);
                    		output[vOutIdx]= (byte)(0xff & data[vIn]);
                    	}
                    }
                }
                
                return output;
            }
        }
	}

	
	// rgb 
	private static int YUVToRGB(int y, int u, int v) {
		// Converts one sample, with u and v already centered on 0, to a packed int with red in
		// bits 16-23, green in 8-15 and blue in 0-7. Each channel is clamped to 0..255 and alpha
		// is fixed at 0xff; for example, y=128, u=0, v=0 gives 0xFF808080.
		int b;
        int g;
        int r;

        //B' = Y' + u *2.032
        //G' = Y' - u*0.394 - v*0.581
        //R' = Y' + v*1.140

        // YUV to RGB conversion uses a simple linear transformation.
        r = (int) ((float) y + ((float)v * 1.13983f));
        g= (int) ((float) y - ((float)u * 0.39485f) - ((float)v * 0.58060f));
        b = (int) ((float) y + ((float)u * 2.03211f));
        
        if(r > 255){
            r = 0xFF;
        } else if( r < 0){
            r = 0x0;
        }
        
        if(g > 255){
            g = 0xFF;
        } else if(g < 0){
            g = 0x0;
        }

        if(b > 255){
            b = 0xFF;
        } else if(b < 0){
            b = 0x0;
        }

        return (0xff000000 | (r << 16) | (g << 8) | b);
    }
}
