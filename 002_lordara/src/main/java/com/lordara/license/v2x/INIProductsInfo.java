/*
 * Holds one process-wide product list, parsed by LicenseDataParser_v20. cache starts a
 * low-priority background thread that takes a products URL from the <products-url> section of the
 * "predefine" jar resource, then downloads and parses the list from that URL. getProducts fills
 * the list from a local "products" file or, failing that, from the jar resource of the same name,
 * but only when nothing is cached yet. Both paths assign the same static cachedPrds, and the
 * thread assigns it when its download finishes even if getProducts already filled it.
 */
package com.lordara.license.v2x;

import com.lordara.license.LocalSystem;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

class INIProductsInfo
{
	private static String onlineProductsURL = "http://license.example/license/products";
	private static Thread thread = null;
	private static ArrayList cachedPrds = null;

	static void cache() {
		if(cachedPrds != null) return;
		startCache();
	}

	private static void startCache() {
		if(cachedPrds != null) return;
		// A fetch that is already running is not started a second time.
		if(thread != null && thread.isAlive()) return;

		thread = new Thread() {
			// Skips lines until one equals startTag exactly, then joins the lines before endTag
			// with lineFeed and drops the trailing lineFeed; the lines "<a>", "x", "y", "</a>"
			// give "x\ny". Null is returned if either tag is missing.
			private StringBuffer getData(BufferedReader br, String startTag, String endTag, String lineFeed) throws IOException
			{
				StringBuffer data = new StringBuffer();

				while(true)
				{
					String line = br.readLine();
					if(line == null)
						return null;
					else if(line.equals(startTag))
						break;
				}

				while(true)
				{
					String line = br.readLine();
					if(line == null)
						return null;
					else if(line.equals(endTag))
						break;
					data.append(line + lineFeed);
				}

				if(data.length() > lineFeed.length())
					data.delete(data.length() - lineFeed.length(), data.length());

				return data;
			}
			public void run() {
				InputStream ins = null;

				try {
					// If the resource is missing, the default URL is kept.
					ins = LocalSystem.getLocalJarInputStream("predefine");
					if(ins != null) {
						BufferedReader br = new BufferedReader(new InputStreamReader(ins));
						try {
							StringBuffer sb = getData(br, "<products-url>","</products-url>","\n");
							if(sb != null)
								onlineProductsURL = sb.toString();
						} catch(Exception e) {
						} finally {
								try {
									if(ins != null) ins.close();
								} catch(Exception _e) {
								}
						}
					}

					// Any network or parse failure is swallowed and leaves cachedPrds null, so
					// getProducts then falls back to the local sources.
					ins = (new URL(onlineProductsURL)).openStream();
					cachedPrds = parseInfo(ins);
				} catch(Exception e) {
				}
			}
		};

		thread.setName("INIProductsInfo.cache");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	static ArrayList getProducts() {
		if(cachedPrds == null) {
			// A relative path, resolved against the working directory. A file there takes priority
			// over the jar resource, and if reading it throws, the jar resource is used instead.
			File file = new File("products");
			if(file.exists()) {
				try {
					cachedPrds = parseInfo(new FileInputStream(file));
				} catch(Exception e) {
					cachedPrds = parseInfo(LocalSystem.getLocalJarInputStream("products"));
				}
			}
			else
				cachedPrds = parseInfo(LocalSystem.getLocalJarInputStream("products"));
		}

		return cachedPrds;
	}

	/**
	 * Reads the whole stream into memory in 2048-byte chunks and decodes it with the platform
	 * default charset before parsing. It returns null on any failure and closes the stream in the
	 * finally block.
	 */
	private static ArrayList parseInfo(InputStream ins) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int size = 0;
			byte[] buffer = new byte[2048];
			while(true) {
				size = ins.read(buffer);
				if(size == -1) break;
				bos.write(buffer, 0, size);
				bos.flush();
			}

			String data = new String(bos.toByteArray());

			return (new LicenseDataParser_v20()).parseProductList(data);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				ins.close();
			} catch(Exception e) { }
		}
	}
}
