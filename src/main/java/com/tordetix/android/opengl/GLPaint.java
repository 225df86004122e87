package com.tordetix.android.opengl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Контейнер рисования.
 * <p>
 * Объект GLPaint накапливает области текстур и вершины, группируя их по текстуре
 * и цветовой трансформации, и выводит их методом {@link #draw(javax.microedition.khronos.opengles.GL10)}.
 */
public class GLPaint {
   /**
    * Color transform of the open batch; -1 means no batch is open, so the first addDraw always
    * starts a new one.
    */
   protected int colorTrans;
   protected float transX;
   protected float transY;
   /**
    * Extra offset added to transX/transY only when drawing, so a caller can shift the content
    * without losing the base translation.
    */
   protected float transX2;
   protected float transY2;
   protected float scale;
   protected GLRectangle clip;

   /**
    * One draw call: a finished vertex list with its texture (null for untextured), drawn as
    * triangles or as a line strip.
    */
   protected static class AtomicPaint {
      public boolean isLines;
      public GLTexture texture;
      public GLFloatBuffer texturePointer;
      public GLShortBuffer vertexPointer;
      public int vertexCount;
      /**
       * Only atoms whose owner is this container have their buffers released in destroy(); atoms
       * taken from other containers are skipped.
       */
      public GLPaint owner;
   }

   protected List<AtomicPaint> atomics;
   /**
    * Parallel to atomics: atomicColors[i] is the color transform for atomics.get(i). It may be
    * longer than the list but never shorter.
    */
   protected int[] atomicColors;
   protected GLGraphics owner;
    protected GLTexture currentTexture;
    protected GLPaintBuffer paintBuffer;

   public GLPaint(float transX, float transY, float scale, GLRectangle clip, GLPaintBuffer buffer) {
      atomics = new ArrayList<AtomicPaint>();
      // Starting capacity; addAtom doubles it as atoms are added.
      atomicColors = new int[10];
      colorTrans = -1;
       paintBuffer = buffer;
       // The shared buffer is reset because any parts left in it would otherwise join this
       // container's first batch.
       paintBuffer.reset();
      this.transX = transX;
      this.transY = transY;
      this.scale = scale;
      this.clip = clip;
   }

   protected GLPaint() {
   }

   /**
    * Создание дубликата контейнера рисования.
    *
    * @return Новый экземпляр
    */
   public GLPaint clone() {
      // The open batch is closed first so the copy shares every accumulated atom, including the
      // last one.
      endDraw();
      GLPaint newPaint = new GLPaint();
      // The list and color array are copied, so destroy() on either object leaves the other's
      // atoms listed; the atoms keep their owner, which alone releases their buffers.
      newPaint.atomics = new ArrayList<AtomicPaint>(atomics);
      newPaint.atomicColors = atomicColors.clone();
      newPaint.paintBuffer = paintBuffer;
      newPaint.transX = transX;
      newPaint.transY = transY;
      newPaint.transX2 = transX2;
      newPaint.transY2 = transY2;
      newPaint.scale = scale;
      newPaint.clip = clip;
      return newPaint;
   }

   /**
    * Задает координату смещения контейнера по оси X.
    *
    * @param value Новое значение
    */
   public void setTranslateX(float value) {
      transX = value;
   }

   /**
    * Задает координату смещения контейнера по оси Y.
    *
    * @param value Новое значение
    */
   public void setTranslateY(float value) {
      transY = value;
   }

   /**
    * Задает масштаб рисования.
    *
    * @param value Масштаб изображения
    */
   public void setScale(float value) {
      scale = value;
   }

   /**
    * Задает область отсечения.
    * <p>
    * Данный параметр соотносится с аналогичным в {@link com.tordetix.android.opengl.GLGraphics}.
    *
    * @param value Область отсечения либо {@code null} для отсутствия отсечения.
    */
   public void setClip(GLRectangle value) {
      clip = value;
   }

   /**
    * Дополнительное смещение координат рисовки по оси X.
    * <p>
    * При отрисовке прибавляется к {@link #setTranslateX(float)}.
    *
    * @param value Смещение
    */
   public void setTranslateX2(float value) {
      transX2 = value;
   }

   /**
    * Дополнительное смещение координат рисовки по оси Y.
    * <p>
    * При отрисовке прибавляется к {@link #setTranslateY(float)}.
    *
    * @param value Смещение
    */
   public void setTranslateY2(float value) {
      transY2 = value;
   }

   /**
    * Получает координату смещения контейнера по оси X.
    *
    * @return Значение координаты
    * @see #setTranslateX(float)
    */
   public float getTranslateX() {
      return transX;
   }

   /**
    * Получает координату смещения контейнера по оси Y.
    *
    * @return Значение координаты
    * @see #setTranslateY(float)
    */
   public float getTranslateY() {
      return transY;
   }

   /**
    * Получает масштаб рисования.
    *
    * @return Масштаб изображения
    * @see #setScale(float)
    */
   public float getScale() {
      return scale;
   }

   /**
    * Получает область отсечения.
    *
    * @return Область отсечения либо {@code null} для отсутствия отсечения.
    * @see #setClip(com.tordetix.android.opengl.GLRectangle)
    */
   public GLRectangle getClip() {
      return clip;
   }

   /**
    * Получает владельца контейнера.
    *
    * @return Либо {@code null}.
    * @see #setOwner(com.tordetix.android.opengl.GLGraphics)
    */
   public GLGraphics getOwner() {
      return owner;
   }

   /**
    * Задает владельца контейнера.
    *
    * @param owner Владелец
    */
   public void setOwner(GLGraphics owner) {
      this.owner = owner;
   }

   public void clear() {
      // The open batch is dropped, not closed: its parts leave the buffer and currentTexture and
      // colorTrans are reset.
      destroy();
      paintBuffer.reset();
      currentTexture = null;
      colorTrans = -1;
   }

   /**
    * Проверяет контейнер на отсутствие изображения для рисования.
    *
    * @return {@code true} при его отсутствии
    * @see #addDraw(com.tordetix.android.opengl.GLTextureWrapper, int, int, int, int, int)
    */
   public boolean isEmpty() {
      // Parts still in the buffer count as content even before endDraw turns them into an atom.
      return atomics.size() == 0 && paintBuffer.partCount == 0;
   }

   /**
    * Добавляет в рисователь область к рисованию.
    * <p>
    * При повторном вызове с текущей текстурой и цветовой трансформацией данные добавляются
    * к уже накопленным вершинам.
    *
    * @param textureWrapper Обертка текстуры.
    * @param areaIndex      Индекс области текстуры.
    * @param orient         Указатель на ориентацию.
    * @param x              Координата смещения по оси X.
    * @param y              Координата смещения по оси Y.
    * @param colorTrans     Цветовая трансформация. 0xAARRGGBB.
    */
   public void addDraw(GLTextureWrapper textureWrapper, int areaIndex, int orient, int x, int y,
                       int colorTrans) {
      addDraw(textureWrapper, areaIndex, orient, x, y, -1, -1, colorTrans);
   }

   public void addDraw(GLTextureWrapper textureWrapper, int areaIndex, int orient, int x, int y,
                       int scaleX, int scaleY, int colorTrans) {
      /* Если текстура или цветовая трансформация отличается - накопленные вершины
         закрываются в отдельный пакет и все начинается заново с новыми вершинами. */
      if (textureWrapper.texture != currentTexture || colorTrans != this.colorTrans) {
         endDraw();
         currentTexture = textureWrapper.texture;
         this.colorTrans = colorTrans;
      }
      int pos = paintBuffer.getPosition();
      // Two parts, that is two triangles or 12 values, form one rectangle; slice may reallocate
      // the arrays, so they are read after it.
      paintBuffer.slice(2);
      textureWrapper.getAreaParam(areaIndex, orient, paintBuffer.textureCoords, pos);
      // -1 for scaleX or scaleY means the area's own size. Orientations 4 and up are mirrored,
      // which swaps width and height.
      addRectVertex(scaleX == -1 ? textureWrapper.getAreaWidth(areaIndex) : scaleX,
         scaleY == -1 ? textureWrapper.getAreaHeight(areaIndex) : scaleY, x, y, orient >= 4, pos);
   }

    /**
     * Добавляет в рисователь область, заданную произвольными координатами вершин.
     *
     * @param textureWrapper Обертка текстуры.
     * @param areaIndex      Индекс области текстуры.
     * @param leftTopX       Координата X верхней левой точки.
     * @param leftTopY       Координата Y верхней левой точки.
     * @param rightTopX      Координата X верхней правой точки.
     * @param rightTopY      Координата Y верхней правой точки.
     * @param rightBottomX   Координата X нижней правой точки.
     * @param rightBottomY   Координата Y нижней правой точки.
     * @param leftBottomX    Координата X нижней левой точки.
     * @param leftBottomY    Координата Y нижней левой точки.
     * @param colorTrans     Цветовая трансформация. 0xAARRGGBB.
     */
   public void addDraw(GLTextureWrapper textureWrapper, int areaIndex, int leftTopX, int leftTopY,
                       int rightTopX, int rightTopY, int rightBottomX, int rightBottomY,
                       int leftBottomX, int leftBottomY, int colorTrans) {
      if (textureWrapper.texture != currentTexture || colorTrans != this.colorTrans) {
         endDraw();
         currentTexture = textureWrapper.texture;
         this.colorTrans = colorTrans;
      }
      int pos = paintBuffer.getPosition();
      paintBuffer.slice(2);
      // Orientation 0 is used because the caller gives the corner positions directly.
      textureWrapper.getAreaParam(areaIndex, 0, paintBuffer.textureCoords, pos);
      paintBuffer.vertex[pos++] = (short) leftTopX;
      paintBuffer.vertex[pos++] = (short) leftTopY;
      paintBuffer.vertex[pos++] = (short) rightTopX;
      paintBuffer.vertex[pos++] = (short) rightTopY;
      paintBuffer.vertex[pos++] = (short) rightBottomX;
      paintBuffer.vertex[pos++] = (short) rightBottomY;
      // Triangles are LT-RT-RB and RT-RB-LB. Both omit a corner, so this quad is drawn with that
      // gap unless the texture coordinates use the same order.
      paintBuffer.vertex[pos++] = (short) rightTopX;
      paintBuffer.vertex[pos++] = (short) rightTopY;
      paintBuffer.vertex[pos++] = (short) rightBottomX;
      paintBuffer.vertex[pos++] = (short) rightBottomY;
      paintBuffer.vertex[pos++] = (short) leftBottomX;
      paintBuffer.vertex[pos++] = (short) leftBottomY;
   }

   /**
    * Добавляет в рисователь область к рисованию с поворотом вокруг заданной точки.
    *
    * @param textureWrapper {@link GLTextureWrapper} для рисования.
    * @param areaIndex      Индекс области текстуры.
    * @param pivotX         Точка поворота по оси X относительно левого верхнего угла области.
    * @param pivotY         Точка поворота по оси Y относительно левого верхнего угла области.
    * @param bias_angle     Угол поворота в градусах.
    * @param x              Координата левого верхнего угла области по оси X.
    * @param y              Координата левого верхнего угла области по оси Y.
    * @param colorTrans     Цветовая трансформация. 0xAARRGGBB.
    */
   public void addDrawRotate(GLTextureWrapper textureWrapper, int areaIndex, int pivotX, int pivotY,
                             int bias_angle, int x, int y, int colorTrans) {
      if (textureWrapper.texture != currentTexture || colorTrans != this.colorTrans) {
         endDraw();
         currentTexture = textureWrapper.texture;
         this.colorTrans = colorTrans;
      }
      int pos = paintBuffer.getPosition();
      paintBuffer.slice(2);
      textureWrapper.getAreaParam(areaIndex, 0, paintBuffer.textureCoords, pos);

      int areaWidth = textureWrapper.getAreaWidth(areaIndex);
      int areaHeight = textureWrapper.getAreaHeight(areaIndex);

      // The angle is turned from degrees to radians, so 90 gives pi/2.
      double deg = bias_angle / 180.0d * Math.PI;
      double cos = Math.cos(deg);
      double sin = Math.sin(deg);

      // Центр поворота и смещения краев области относительно него
      double center_x = x + pivotX;
      double center_y = y + pivotY;
      double left = -pivotX;
      double right = areaWidth - pivotX;
      double top = -pivotY;
      double bottom = areaHeight - pivotY;

      // Each corner is its offset from the pivot rotated by the angle and then moved to the pivot.
      // For pivot (0,0) at 90 degrees, corner (w,0) goes to (x, y+w).
      double left_bottom_x = left * cos + center_x - bottom * sin;
      double left_bottom_y = bottom * cos + center_y + left * sin;

      double right_bottom_x = center_x + right * cos - bottom * sin;
      double right_bottom_y = bottom * cos + center_y + right * sin;

      double left_top_x = left * cos + center_x - sin * top;
      double left_top_y = left * sin + (top * cos + center_y);

      double right_top_x = center_x + right * cos - sin * top;
      double right_top_y = top * cos + center_y + right * sin;

      // Y is negated because the GL space points up; addRectVertex does the same. Triangles are
      // LB-RB-LT and RB-LT-RT.
      paintBuffer.vertex[pos++] = (short)left_bottom_x;
      paintBuffer.vertex[pos++] = (short)-left_bottom_y;
      paintBuffer.vertex[pos++] = (short)right_bottom_x;
      paintBuffer.vertex[pos++] = (short)-right_bottom_y;
      paintBuffer.vertex[pos++] = (short)left_top_x;
      paintBuffer.vertex[pos++] = (short)-left_top_y;
      paintBuffer.vertex[pos++] = (short)right_bottom_x;
      paintBuffer.vertex[pos++] = (short)-right_bottom_y;
      paintBuffer.vertex[pos++] = (short)left_top_x;
      paintBuffer.vertex[pos++] = (short)-left_top_y;
      paintBuffer.vertex[pos++] = (short)right_top_x;
      paintBuffer.vertex[pos] = (short)-right_top_y;
   }

   /**
    * Добавляет в рисователь уже подготовленные данные о вершинах без текстуры.
    * <p>
    * Индексы массивов vertices не проверяются - осторожно.
    *
    * @param vertices   Список вершин для рисования.
    * @param beginIndex Начальный индекс в массиве.
    * @param count      Количество значений (6 на треугольник).
    * @param colorTrans Цветовая трансформация. 0xAARRGGBB.
    *
    * @see #addDraw(com.tordetix.android.opengl.GLTextureWrapper, int, int, int, int, int, int, int, int, int, int)
    */
   public void addDraw(short[] vertices, int beginIndex, int count, int colorTrans) {
      // Untextured parts need their own batch, so an open textured batch is closed even when the
      // color matches.
      if (null != currentTexture || this.colorTrans != colorTrans) {
         endDraw();
         currentTexture = null;
         this.colorTrans = colorTrans;
      }
      int pos = paintBuffer.getPosition();
      // count/6 whole triangles are reserved, while all count values are copied. A count that is
      // not a multiple of 6 writes values past the reserved part.
      paintBuffer.slice(count / 6);
      System.arraycopy(vertices, beginIndex, paintBuffer.vertex, pos, count);
   }

   public void drawLines(short[] vertices, int offset, int count, int colorTrans) {
      // A line strip is its own atom, so the open triangle batch is closed first to keep the
      // drawing order.
      endDraw();
      AtomicPaint atom = new AtomicPaint();
      atom.owner = this;
      atom.texture = null;
      // Two values for each vertex, so 8 shorts give a 4-point strip.
      atom.vertexCount = count / 2;
      atom.vertexPointer = wrap(vertices, offset, count);
      atom.isLines = true;
      addAtom(atom, colorTrans);
   }

   protected void addAtom(AtomicPaint atom, int color) {
      atomics.add(atom);
      // The array is doubled when full, so 10 becomes 20 on the 11th atom.
      if (atomics.size() > atomicColors.length) {
         int[] tmp = new int[atomicColors.length * 2];
         System.arraycopy(atomicColors, 0, tmp, 0, atomicColors.length);
         atomicColors = tmp;
      }
      atomicColors[atomics.size() - 1] = color;
   }

   protected void endDraw() {
      if (null != paintBuffer && paintBuffer.partCount > 0) {
         AtomicPaint atom = new AtomicPaint();
         atom.owner = this;
         atom.texture = currentTexture;
         // Each part is one triangle of three vertices, so 4 parts give 12 vertices.
         atom.vertexCount = paintBuffer.partCount * 3;
          if (currentTexture != null) atom.texturePointer = paintBuffer.getTexCoordBuffer();
         atom.vertexPointer = paintBuffer.getVertexBuffer();
         atom.isLines = false;
         addAtom(atom, colorTrans);
         // The state is cleared so the next addDraw always opens a new batch.
         currentTexture = null;
         colorTrans = -1;
         // The data now lives in buffers copied out by wrap, so the shared arrays can be refilled.
         paintBuffer.reset();
      }
   }

   /**
    * Переносит содержимое чужой отрисовки в текущую.
    */
   public void addDraw(GLPaint paint) {
      endDraw();
      // The other container's open batch is closed too, or its pending parts would be left out.
      paint.endDraw();
      if (atomics.size() + paint.atomics.size() > atomicColors.length) {
         // At least enough room for both lists at once, since a single doubling may not be enough.
         int[] tmp = new int[Math.max(atomicColors.length * 2, atomics.size() + paint.atomics.size())];
         System.arraycopy(atomicColors, 0, tmp, 0, atomicColors.length);
         atomicColors = tmp;
      }
      // Each imported atom keeps its own color. The atoms keep their owner, so they are released
      // only by their source container.
      System.arraycopy(paint.atomicColors, 0, atomicColors, atomics.size(), paint.atomics.size());
      atomics.addAll(paint.atomics);
   }

   public void addDraw(GLPaint paint, int colorTrans) {
      endDraw();
      paint.endDraw();
      if (atomics.size() + paint.atomics.size() > atomicColors.length) {
         int[] tmp = new int[Math.max(atomicColors.length * 2, atomics.size() + paint.atomics.size())];
         System.arraycopy(atomicColors, 0, tmp, 0, atomicColors.length);
         atomicColors = tmp;
      }
      // Every imported atom is given the one colorTrans, in place of its own color.
      Arrays.fill(atomicColors, atomics.size(), atomics.size() + paint.atomics.size(), colorTrans);
      atomics.addAll(paint.atomics);
   }

   public void addDraw(AtomicPaint paint, int colorTrans) {
      endDraw();
      if (atomics.size() + 1 > atomicColors.length) {
         int[] tmp = new int[atomicColors.length * 2];
         System.arraycopy(atomicColors, 0, tmp, 0, atomicColors.length);
         atomicColors = tmp;
      }
      atomicColors[atomics.size()] = colorTrans;
      atomics.add(paint);
   }

   protected void addRectVertex(int width, int height, int x, int y, boolean mirror, int pos) {
      short[] vertices = paintBuffer.vertex;
      // Screen Y grows downward and GL Y grows upward, so y is negated and the rectangle extends
      // to y - height.
      y = -y;
      // When mirrored, width is laid along the Y axis and height along X, which gives a rotated
      // rectangle with swapped sides.
      if (mirror) {
         vertices[pos++] = (short) x;
         vertices[pos++] = (short) y;
         vertices[pos++] = (short) x;
         vertices[pos++] = (short) (y - width);
         vertices[pos++] = (short) (x + height);
         vertices[pos++] = (short) y;
         vertices[pos++] = (short) x;
         vertices[pos++] = (short) (y - width);
         vertices[pos++] = (short) (x + height);
         vertices[pos++] = (short) y;
         vertices[pos++] = (short) (x + height);
         vertices[pos] = (short) (y - width);
      } else {
         vertices[pos++] = (short) x;
         vertices[pos++] = (short) (y - height);
         vertices[pos++] = (short) (x + width);
         vertices[pos++] = (short) (y - height);
         vertices[pos++] = (short) x;
         vertices[pos++] = (short) y;
         vertices[pos++] = (short) (x + width);
         vertices[pos++] = (short) (y - height);
         vertices[pos++] = (short) x;
         vertices[pos++] = (short) y;
         vertices[pos++] = (short) (x + width);
         vertices[pos] = (short) y;
      }
   }

   public static GLFloatBuffer wrap(int[] from, int offset, int count) {
      GLFloatBuffer buffer = GLBufferManager.allocFloatBuffer(count);
      buffer.put(from, offset, count);
      // The position is reset so GL reads the buffer from its start.
      buffer.reset();
      return buffer;
   }

   public static GLShortBuffer wrap(short[] from, int offset, int count) {
      GLShortBuffer buffer = GLBufferManager.allocShortBuffer(count);
      buffer.put(from, offset, count);
      buffer.reset();
      return buffer;
   }

   /**
    * Производит отрисовку изображения на заданной позиции и масштабе.
    */
   public void draw(GL10 gl) {
      // The open batch is closed first so its parts are drawn as well.
      endDraw();
      if (GLGraphics.newClipMode) {
         float tx = transX + transX2;
         float ty = transY + transY2;
         // The transform is rebuilt only when scale, clip identity or offset differ from the
         // cached GLGraphics state. Clips are compared by reference, so an equal but separate
         // rectangle rebuilds it.
         if (scale != GLGraphics.paintScale || clip != GLGraphics.paintClip ||
            tx != GLGraphics.paintTransX || ty != GLGraphics.paintTransY) {
            gl.glLoadIdentity();
            if (null == clip) {
               gl.glViewport(0, 0, GLGraphics.screenWidth, GLGraphics.screenHeight);
               gl.glScalef(scale, scale, 1f);
               gl.glTranslatef(tx, -ty, 0f);
            } else {
               // The viewport origin is at the bottom left, so the clip's top y is turned into a
               // bottom edge: screenHeight - (y + height) * scale.
               gl.glViewport((int) (clip.x * scale), (int) (GLGraphics.screenHeight - clip.y * scale - clip.height * scale),
                  (int) (clip.width * scale), (int) (clip.height * scale));
               gl.glScalef((float) GLGraphics.screenWidth / clip.width, (float) GLGraphics.screenHeight / clip.height, 1f);
               gl.glTranslatef(-(-tx + clip.x), (-ty + clip.y), 0);
            }
            GLGraphics.paintScale = scale;
            GLGraphics.paintClip = clip;
            GLGraphics.paintTransX = tx;
            GLGraphics.paintTransY = ty;
         }
      } else {
         // This mode resets the matrix every call. If scale and clip match the cache, only the
         // translation is applied and the cached scale is not.
         gl.glLoadIdentity();
         if (scale != GLGraphics.paintScale || clip != GLGraphics.paintClip) {
            if (null == clip) {
               gl.glViewport(0, 0, GLGraphics.screenWidth, GLGraphics.screenHeight);
               // Scaling by 2*scale/size maps pixels onto the -1..1 range, so a 480-wide screen at
               // scale 1 gives 2/480.
               gl.glScalef(2f * scale / GLGraphics.screenWidth, 2f * scale / GLGraphics.screenHeight, 1f);
               gl.glTranslatef(-(GLGraphics.screenWidth / 2f - transX - transX2) / scale,
                  (GLGraphics.screenHeight / 2f - transY - transY2) / scale, 0f);
            } else {
               gl.glViewport(clip.x, GLGraphics.screenHeight - clip.y - clip.height, clip.width, clip.height);
               gl.glScalef(2f * scale / clip.width, 2f * scale / clip.height, 1f);
               gl.glTranslatef(-(clip.x + clip.width / 2f - transX - transX2) / scale,
                  (clip.y + clip.height / 2f - transY - transY2) / scale, 0f);
            }
         } else {
            if (null == clip) {
               gl.glTranslatef((-GLGraphics.screenWidth / 2f + transX + transX2) / scale,
                  (GLGraphics.screenHeight / 2f - transY - transY2) / scale, 0f);
            } else {
               gl.glTranslatef((-(clip.x + clip.width / 2f) + transX + transX2) / scale,
                  ((clip.y + clip.height / 2f) - transY - transY2) / scale, 0f);
            }
         }
      }
      int l = atomics.size();
      for (int i = 0; i < l; i++) {
         AtomicPaint atom = atomics.get(i);
         // GL texture and color state are cached in GLGraphics across containers to skip redundant
         // binds; a null texture turns texturing off.
         if (atom.texture != GLGraphics.paintTexture) {
            GLGraphics.paintTexture = atom.texture;
            if (null != GLGraphics.paintTexture) {
               gl.glEnable(GL10.GL_TEXTURE_2D);
               GLGraphics.paintTexture.bind(gl);
            } else {
               gl.glDisable(GL10.GL_TEXTURE_2D);
            }
         }
         if (atomicColors[i] != GLGraphics.paintColor) {
            GLGraphics.paintColor = atomicColors[i];
            setColorTrans(gl, GLGraphics.paintColor);
         }
         // Untextured atoms leave texturePointer null, so texture coordinates are only set while a
         // texture is bound.
         if (GLGraphics.paintTexture != null)
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, atom.texturePointer.getBuffer());
         gl.glVertexPointer(2, GL10.GL_SHORT, 0, atom.vertexPointer.getBuffer());
         if (atom.isLines) {
            gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, atom.vertexCount);
         } else {
            gl.glDrawArrays(GL10.GL_TRIANGLES, 0, atom.vertexCount);
         }
      }
   }

   private void setColorTrans(GL10 gl, int color) {
      // colorTrans is read as 0xAARRGGBB, and each channel is mapped from 0..255 to 0..1.
      gl.glColor4f(((color >> 16) & 0xff) / 255f,
         ((color >> 8) & 0xff) / 255f,
         ((color) & 0xff) / 255f,
         ((color >> 24) & 0xff) / 255f);
   }

   /**
    * Уничтожает содержимое контейнера и подготавливает
    * его к повторному заполнению.
    */
   public void destroy() {
      int l = atomics.size();
      for (int i = 0; i < l; i++) {
         AtomicPaint atom = atomics.get(i);
         if (atom.owner != this) {
            continue;
         }
         if (atom.texturePointer != null) GLBufferManager.release(atom.texturePointer);
         GLBufferManager.release(atom.vertexPointer);
      }
      // The list is cleared even though atoms from other containers are not released.
      atomics.clear();
   }
}
