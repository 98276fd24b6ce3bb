/*
 * Finds an image's orientation or type by asking a list of header parsers in order and taking the
 * first answer that is not unknown: -1 for orientation, ImageType.UNKNOWN for type. The public
 * methods differ only in their source, which is a rewindable file descriptor, an InputStream or a
 * ByteBuffer. Each one wraps its source in a small reader callback, and one of the two private
 * loops runs that callback over the parsers. Between attempts the source is brought back so each
 * parser starts from the same point. The descriptor path opens a new stream per parser and calls
 * rewindAndGet again afterwards, while the stream path marks once and resets after each parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public final class a_2 {

   /**
    * For a file descriptor source, each parser gets a new pool-backed buffered stream opened on
    * the descriptor returned by rewindAndGet, so parsers never share a stream.
    */
   public static int a(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
      return getOrientationInternal(parsers, new OrientationReader() {
         @Override
         public int getOrientation(ImageHeaderParser parser) throws IOException {
            InputStream is = null;

            int orientation;
            try {
               is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
               orientation = parser.getOrientation(is, byteArrayPool);
            } finally {
               if (is != null) {
                  try {
                     // A failure to close is ignored so it cannot replace the parser's result or
                     // its exception.
                     is.close();
                  } catch (IOException ignored) {
                  }
               }

               // rewindAndGet is called again whether the parser returned or threw, so the next
               // parser or the caller gets the descriptor in the state that call leaves it.
               rewinder.rewindAndGet();
            }

            return orientation;
         }
      });
   }

   /**
    * A null stream gives -1 without asking any parser; the caller's stream is not closed here.
    */
   public static int b(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException {
      if (is == null) {
         return -1;
      } else {
         final InputStream markedIs;
         // A stream without mark support is wrapped in a pool-backed buffer so the mark and reset
         // below can work.
         if (!is.markSupported()) {
            markedIs = new RecyclableBufferedInputStream(is, byteArrayPool);
         } else {
            markedIs = is;
         }

         // Each parser reads from the marked position and the stream is reset afterwards.
         markedIs.mark(5242880);
         return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.getOrientation(markedIs, byteArrayPool);
               } finally {
                  // Under the InputStream contract, reset may throw if a parser read past the mark
                  // limit; that exception ends the whole search.
                  markedIs.reset();
               }
            }
         });
      }
   }

   // Returns the first orientation reported by a parser, or -1 if none knows it.
   private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader orientationOperation) throws IOException {
      // Parsers are asked in list order, and those after the first answer other than -1 are not
      // called. For example, if the first returns -1 and the second returns 6, the result is 6. An
      // empty list gives -1, and an exception from any parser propagates.
      for (int i = 0, size = parsers.size(); i < size; i++) {
         int orientation = orientationOperation.getOrientation(parsers.get(i));
         if (orientation != -1) {
            return orientation;
         }
      }

      return -1;
   }

   /**
    * Type version of a, with the same per-parser stream and rewind handling, but getType is called
    * without the array pool.
    */
   public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
      return getTypeInternal(parsers, new TypeReader() {
         @Override
         public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
            InputStream is = null;

            ImageHeaderParser.ImageType type;
            try {
               is = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
               type = parser.getType(is);
            } finally {
               if (is != null) {
                  try {
                     is.close();
                  } catch (IOException ignored) {
                  }
               }

               rewinder.rewindAndGet();
            }

            return type;
         }
      });
   }

   /**
    * Type version of b: same mark-and-reset handling, and a null stream gives UNKNOWN.
    */
   public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException {
      if (is == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         final InputStream markedIs;
         if (!is.markSupported()) {
            markedIs = new RecyclableBufferedInputStream(is, byteArrayPool);
         } else {
            markedIs = is;
         }

         // Each parser reads from the marked position and the stream is reset afterwards.
         markedIs.mark(5242880);
         return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
               try {
                  return parser.getType(markedIs);
               } finally {
                  markedIs.reset();
               }
            }
         });
      }
   }

   /**
    * No mark or reset is done for a buffer; the same ByteBuffer object is handed to each parser in
    * turn, and a null buffer gives UNKNOWN.
    */
   public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      } else {
         return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
               return parser.getType(buffer);
            }
         });
      }
   }

   // Returns the first type a parser recognises, or UNKNOWN if none does.
   private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader typeOperation) throws IOException {
      // An empty list yields UNKNOWN; the first type other than UNKNOWN stops the loop.
      for (int i = 0, size = parsers.size(); i < size; i++) {
         ImageHeaderParser.ImageType type = typeOperation.getType(parsers.get(i));
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }

      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   /**
    * Lets the single orientation loop serve both the descriptor and stream sources.
    */
   private interface OrientationReader {
      int getOrientation(ImageHeaderParser parser) throws IOException;
   }

   /**
    * Lets the single type loop serve the descriptor, stream and buffer sources.
    */
   private interface TypeReader {
      ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
   }
}
