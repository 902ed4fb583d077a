package com.valrora.control;

import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import magick.DrawInfo;
import magick.ImageInfo;
import magick.MagickApiException;
import magick.MagickException;
import magick.MagickImage;
import magick.PixelPacket;

public class JMagickUtil {

	public static void cutImage(String srcImage, String destImage, //防止cut后宽与高不相等的方法
			int maxH, int maxW, String text, int quality) {

		// Load the JMagick native library without the system class loader
		System.setProperty("jmagick.systemclassloader", "no");

		try {
			ImageInfo info = new ImageInfo(srcImage);
			if (quality > 0) {
				info.setQuality(quality);
			}
			MagickImage scrImg = new MagickImage(info);

			scrImg.profileImage("*", null);

			// 新建一个背景图片
			MagickImage backImg = new MagickImage();
			byte[] pixels = new byte[maxH * maxW * 4]; // 每个pixels字节数:R, G, B,
														// alpha; e.g., this is
														// RGBA.

			for (int i = 0; i < maxH * maxW; i++) {
				pixels[4 * i + 0] = (byte) 255;
				pixels[4 * i + 1] = (byte) 255;
				pixels[4 * i + 2] = (byte) 255;
				pixels[4 * i + 3] = (byte) 0;

			}
			backImg.constituteImage(maxW, maxH, "RGBA", pixels);

			backImg.setBackgroundColor(new PixelPacket(255, 255, 255, 0));

			backImg.trimImage();
			Dimension dim = scrImg.getDimension();

			double wImage = dim.getWidth();
			double hImage = dim.getHeight();
			Boolean bWBig = wImage > hImage;
			if (bWBig) {
				double newW = Math.min(maxW, maxH * (wImage / hImage));
				hImage = newW * (hImage / wImage);
				wImage = newW;
			} else {
				double newH = Math.min(maxH, maxW * (hImage / wImage));
				wImage = newH * (wImage / hImage);
				hImage = newH;
			}

			MagickImage scaled = scrImg.scaleImage((int) wImage, (int) hImage);

			if (text != null && text.length() > 0) {
				DrawInfo aInfo = new DrawInfo(info);
				aInfo.setFill(PixelPacket.queryColorDatabase("black"));
				aInfo.setPointsize(32.0);
				aInfo.setTextAntialias(true);
				aInfo.setOpacity(0);
				aInfo.setText(text);
				aInfo.setGeometry("+60+60");
				scaled.annotateImage(aInfo);
			}

			// 将图像居中对齐
			int y = (maxH - (int) hImage) / 2;
			int x = (maxW - (int) wImage) / 2;
			backImg.compositeImage(2, scaled, x, y);

			backImg.setFileName(destImage);
			backImg.writeImage(info);
		} catch (MagickApiException ex) {
			ex.printStackTrace();
		} catch (MagickException ex) {
			updateIMPath();
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}catch (UnsatisfiedLinkError error) {
			System.out.println(error.getMessage());
			updateIMPath();
		}
	}

	public static void cutImage(String srcImage, String destImage,
			int MaxBorderLen, String text, int quality) {
		// Load the JMagick native library without the system class loader
		System.setProperty("jmagick.systemclassloader", "no");

		try {
			System.out.println("Jmagick process srcImage:" + srcImage);
			System.out.println("Jmagick process destImage:" + destImage);
			ImageInfo info = new ImageInfo(srcImage);
			if (quality > 0) {
				info.setQuality(quality);
			}
			MagickImage image = new MagickImage(info);

			image.profileImage("*", null);
			Dimension dim = image.getDimension();

			double wImage = dim.getWidth();
			double hImage = dim.getHeight();
			Boolean bWBig = wImage > hImage;
			if (bWBig) {
				hImage = MaxBorderLen * (hImage / wImage);
				wImage = MaxBorderLen;
			} else {
				wImage = MaxBorderLen * (wImage / hImage);
				hImage = MaxBorderLen;
			}
			MagickImage scaled = image.scaleImage((int) wImage, (int) hImage);

			if (text != null && text.length() > 0) {
				DrawInfo aInfo = new DrawInfo(info);
				aInfo.setFill(PixelPacket.queryColorDatabase("black"));
				aInfo.setPointsize(32.0);
				aInfo.setTextAntialias(true);
				aInfo.setOpacity(0);
				aInfo.setText(text);
				aInfo.setGeometry("+60+60");
				scaled.annotateImage(aInfo);
			}

			scaled.setFileName(destImage);
			scaled.writeImage(info);
		} catch (MagickApiException ex) {
			ex.printStackTrace();
		} catch (MagickException ex) {
			updateIMPath();
			ex.printStackTrace();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}catch (UnsatisfiedLinkError error) {
			System.out.println(error.getMessage());
			updateIMPath();
		}
	}

	public static void cutImage(String srcImage, String destImage,
			int MaxBorderLen) {
		cutImage(srcImage, destImage, MaxBorderLen, null, 80);
	}

	public static void getImage(File sourceFile, File destFile, int maxLen,
			String text) {
		cutImage(sourceFile.getPath(), destFile.getPath(), maxLen, text, 80);
	}

	public static void getImage(File sourceFile, File destFile, int maxLen,
			int quality) {
		cutImage(sourceFile.getPath(), destFile.getPath(), maxLen, null, quality);
	}

	private static void updateIMPath() {

		String currentPath = System.getProperty("user.dir") + "\\lib\\im";
		try {
			String codecPath = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE,
					"SOFTWARE\\ImageMagick\\6.3.9\\Q:16", "CoderModulesPath");
			if (codecPath == null) {
				WinRegistry.createKey(WinRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\ImageMagick");
				WinRegistry.createKey(WinRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\ImageMagick\\6.3.9");
				WinRegistry.createKey(WinRegistry.HKEY_LOCAL_MACHINE, "SOFTWARE\\ImageMagick\\6.3.9\\Q:16");
			}
			String oldPathWin = WinRegistry.readString(WinRegistry.HKEY_LOCAL_MACHINE,
					"SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
					"Path");
			if (!oldPathWin.contains(currentPath)) {
				String newPathValue = oldPathWin + ";" + currentPath;
				WinRegistry
						.writeStringValue(
								WinRegistry.HKEY_LOCAL_MACHINE,
								"SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
								"Path", newPathValue);
			}
			if (codecPath == null || !codecPath.equalsIgnoreCase(currentPath + "\\modules\\coders")) {
				WinRegistry
						.writeStringValue(WinRegistry.HKEY_LOCAL_MACHINE,
								"SOFTWARE\\ImageMagick\\6.3.9\\Q:16",
								"CoderModulesPath", currentPath
										+ "\\modules\\coders");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
