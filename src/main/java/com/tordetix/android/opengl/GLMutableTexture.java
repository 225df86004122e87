/*
 * Keeps an RGBA OpenGL texture as a packing atlas. Free space is a list of {x, y, width, height}
 * rectangles. addImage reserves space in those rectangles and queues the bitmap with its position;
 * the next bind creates the GL texture if needed and uploads everything queued. releaseArea and
 * releaseAreas return rectangles to the free list and merge touching ones, so that isEmpty can
 * detect when the whole texture is free again. The pending lists are guarded by locking
 * pendingBitmap, but remainAreas is not locked.
 */
package com.tordetix.android.opengl;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GLMutableTexture extends GLTexture {


    /**
     * Free rectangles as {x, y, width, height}, sorted by left edge and then by top edge (see
     * addArea). findMergePlan and the merge routines depend on this order to stop scanning early.
     */
    protected ArrayList<int[]> remainAreas = new ArrayList<>();
    /**
     * Parallel to pendingBitmapX and pendingBitmapY: entry i is uploaded at (pendingBitmapX[i],
     * pendingBitmapY[i]). The three lists are always changed together while holding this list's
     * lock.
     */
    protected List<GLBitmap> pendingBitmap = new ArrayList<>();
    protected List<Integer> pendingBitmapX = new ArrayList<>();
    protected List<Integer> pendingBitmapY = new ArrayList<>();
    protected boolean smoothScale;

    public GLMutableTexture(int width, int height) {
        this.width = width;
        this.height = height;
        loaded = false;

        // At the start the whole texture is one free rectangle.
        remainAreas.add(new int[]{0, 0, width, height});
        smoothScale = true;
    }

    /**
     * Resets only the free-space bookkeeping. Queued bitmaps and the GL texture are left as they
     * are.
     */
    public void reinit() {
        remainAreas.clear();
        remainAreas.add(new int[]{0, 0, width, height});
    }

    /**
     * Filtering is applied only when bind creates the texture, so a change affects only a texture
     * created afterwards, for example after reload.
     */
    public void setSmoothScale(boolean value) {
        smoothScale = value;
    }

    @Override
    /**
     * 删除纹理
     */
    public void destroy(GL10 gl) {
        // If gl is null while loaded, the method returns without changes and the texture stays
        // marked loaded.
        if (loaded) {
            if (gl == null) {
                return;
            }

            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glDeleteTextures(1, new int[]{textureID}, 0);
            loaded = false;
            GLTextureManager.textureCounter--;
        }
    }

    @Override
    /**
     * 派生类须重载bind接口，用来向硬件加载纹理
     * 根据是否已加载到硬件，有不同的操作
     */
    public void bind(GL10 gl) {
        // The first bind, and the first bind after reload, generates a texture name, sets linear
        // or nearest filtering and clamp-to-edge wrapping, and allocates storage. Later binds only
        // bind the existing name.
        if (!loaded) {

            // get the texture to be bound
            int[] textures = new int[1];
            gl.glGenTextures(1, textures, 0);
            textureID = textures[0];

            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    smoothScale ? GL10.GL_LINEAR : GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                    smoothScale ? GL10.GL_LINEAR : GL10.GL_NEAREST);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);

            // Passing null allocates width x height RGBA storage without supplying pixels. Content
            // appears only through the uploads queued below.
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA,
                    GL10.GL_UNSIGNED_BYTE, null);

            loaded = true;
            GLTextureManager.textureCounter++;

        } else {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);
        }

        // Runs after the texture is bound, so each loadToHardware call receives the GL context
        // with this texture current, together with its recorded position.
        synchronized (pendingBitmap) {
            if (pendingBitmap.size() > 0) {
                for (int i = 0; i < pendingBitmap.size(); i++) {
                    pendingBitmap.get(i).loadToHardware(gl, pendingBitmapX.get(i), pendingBitmapY.get(i));
                }
                // All three lists are cleared together, so the next batch starts from index 0 in
                // each.
                pendingBitmap.clear();
                pendingBitmapX.clear();
                pendingBitmapY.clear();
            }
        }
    }

    public int[] addImage(GLBitmap image) {
        int neededWidth = image.getWidth();
        int neededHeight = image.getHeight();

        int bestID = -1;
        int bestRate = Integer.MAX_VALUE;
        // Each free rectangle is tried with a dry run of useArea, which returns {x, y, waste}
        // without changing anything. A waste of 0 is taken at once. Otherwise the lowest waste
        // wins, and on a tie the earlier rectangle wins because the comparison is strict. Example:
        // a 100-wide area for a 70x20 image leaves a 30-pixel strip, giving waste 30*20=600. A
        // 200-wide area leaves 130 (at least 40), giving waste 0, and it is chosen immediately.
        for (int i = 0; i < remainAreas.size(); i++) {

            // check if area is full or not adequate space
            int[] checkArea = useArea(i, neededWidth, neededHeight, false);
            if (checkArea == null) continue;

            // found perfect one
            if (checkArea[2] == 0) {
                bestID = i;
                break;
            }

            // pick the perfect location
            if (checkArea[2] < bestRate) {
                bestRate = checkArea[2];
                bestID = i;
            }
        }

        // no adequate area found
        if (bestID == -1)
            return null;

        // found adequate space
        int[] actualArea = useArea(bestID, neededWidth, neededHeight, true);

        // update pending necessaryInfo
        synchronized (pendingBitmap) {
            pendingBitmap.add(image);
            pendingBitmapX.add(actualArea[0]);
            pendingBitmapY.add(actualArea[1]);
        }

        // Returns {x, y, width, height} of the placed image, or null when no free rectangle can
        // hold it.
        return new int[]{actualArea[0], actualArea[1], neededWidth, neededHeight};
    }

    public boolean addImage(GLBitmap[] images, int[][] necessaryInfo) {
        // try to sort bitmap with their width, descend order
        int count = images.length;
        // Selection-style swap sort of indices so the widest images are placed first. Example:
        // widths [10, 30, 20] give the order [1, 2, 0].
        int[] sortOrder = new int[count];
        for (int j = 0; j < count; j++) {
            sortOrder[j] = j;
        }
        for (int j = 0; j < count - 1; j++) {
            for (int k = j + 1; k < count; k++) {
                if (images[sortOrder[j]].getWidth() < images[sortOrder[k]].getWidth()) {
                    int tmp = sortOrder[j];
                    sortOrder[j] = sortOrder[k];
                    sortOrder[k] = tmp;
                }
            }
        }

        // if all previous image in the list located, last one is accepted
        // if one of above list is failed to located, all previous
        // successful located image is removed
        synchronized (pendingBitmap) {
            // Holding the lock over the whole batch keeps another thread's addImage from queueing
            // between these entries. The nested synchronized in addImage re-enters the same lock.
            // Results are stored at each image's original index, not in sorted order.
            for (int v = 0; v < count; v++) {
                necessaryInfo[sortOrder[v]] = addImage(images[sortOrder[v]]);
                if (necessaryInfo[sortOrder[v]] == null) {
                    // failed to locate the image
                    // remove previous located image
                    int oldSize = pendingBitmap.size();
                    // Each successful addImage appended exactly one pending entry, so popping from
                    // the end while walking backwards undoes the entries queued in this call. The
                    // rectangles are returned with releaseArea. Entries already written into
                    // necessaryInfo stay set.
                    for (int t = v - 1; t >= 0; t--) {
                        releaseArea(necessaryInfo[sortOrder[t]]);
                        pendingBitmap.remove(--oldSize);
                        pendingBitmapX.remove(oldSize);
                        pendingBitmapY.remove(oldSize);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 将这些图片按原来的位置重新加入待加载列表，下次bind时载入当前纹理
     */
    public void reloadImages(GLBitmap[] images, int[][] necessaryInfo) {
        // No space is reserved here. Each necessaryInfo[i] must hold at least {x, y} from an
        // earlier placement. Combined with reload, the next bind recreates the texture and
        // reuploads these bitmaps.
        for (int i = 0; i < images.length; i++) {

            synchronized (pendingBitmap) {
                // add reload images to pending list
                pendingBitmap.add(images[i]);
                pendingBitmapX.add(necessaryInfo[i][0]);
                pendingBitmapY.add(necessaryInfo[i][1]);
            }
        }
    }

    /**
     * Merges two vertically touching rectangles into up to three pieces, writes them into result,
     * and returns how many were written. The pieces are a left strip, a full-height overlap column
     * and a right strip. The callers pass area1 before area2 in list order, so area1's left edge
     * is not right of area2's. The outer test picks which rectangle is on top, and that one
     * supplies the column's top.
     */
    private int mergeVertAreas(int[] area1, int[] area2, int[][] result) {
        int right1 = area1[0] + area1[2];
        int right2 = area2[0] + area2[2];

        if (area1[1] < area2[1]) {
            if (area1[0] < area2[0]) {
                if (right1 < right2) {
                    result[0] = new int[]{area1[0], area1[1], area2[0] - area1[0], area1[3]};
                    result[1] = new int[]{area2[0], area1[1], right1 - area2[0], area1[3] + area2[3]};
                    result[2] = new int[]{right1, area2[1], right2 - right1, area2[3]};
                    return 3;
                } else if (right1 == right2) {
                    result[0] = new int[]{area1[0], area1[1], area2[0] - area1[0], area1[3]};
                    result[1] = new int[]{area2[0], area1[1], right1 - area2[0], area1[3] + area2[3]};
                    return 2;
                } else {
                    // Example: area1 {0,0,100,10} on top of area2 {20,10,50,10}. right1=100 and
                    // right2=70, so this case gives {0,0,20,10}, {20,0,50,20} and {70,0,30,10}.
                    result[0] = new int[]{area1[0], area1[1], area2[0] - area1[0], area1[3]};
                    result[1] = new int[]{area2[0], area1[1], right2 - area2[0], area1[3] + area2[3]};
                    result[2] = new int[]{right2, area1[1], right1 - right2, area1[3]};
                    return 3;
                }
            } else {
                if (right1 < right2) {
                    result[0] = new int[]{area1[0], area1[1], area1[2], area1[3] + area2[3]};
                    result[1] = new int[]{right1, area2[1], right2 - right1, area2[3]};
                    return 2;
                } else if (right1 == right2) {
                    result[0] = new int[]{area1[0], area1[1], area1[2], area1[3] + area2[3]};
                    return 1;
                } else {
                    result[0] = new int[]{area1[0], area1[1], area2[2], area1[3] + area2[3]};
                    result[1] = new int[]{right2, area1[1], right1 - right2, area1[3]};
                    return 2;
                }
            }
        } else {
            if (area1[0] < area2[0]) {
                if (right1 < right2) {
                    result[0] = new int[]{area1[0], area1[1], area2[0] - area1[0], area1[3]};
                    result[1] = new int[]{area2[0], area2[1], right1 - area2[0], area1[3] + area2[3]};
                    result[2] = new int[]{right1, area2[1], right2 - right1, area2[3]};
                    return 3;
                } else if (right1 == right2) {
                    result[0] = new int[]{area1[0], area1[1], area2[0] - area1[0], area1[3]};
                    result[1] = new int[]{area2[0], area2[1], right1 - area2[0], area1[3] + area2[3]};
                    return 2;
                } else {
                    result[0] = new int[]{area1[0], area1[1], area2[0] - area1[0], area1[3]};
                    result[1] = new int[]{area2[0], area2[1], right2 - area2[0], area1[3] + area2[3]};
                    result[2] = new int[]{right2, area1[1], right1 - right2, area1[3]};
                    return 3;
                }
            } else {
                if (right1 < right2) {
                    result[0] = new int[]{area1[0], area2[1], area1[2], area1[3] + area2[3]};
                    result[1] = new int[]{right1, area2[1], right2 - right1, area2[3]};
                    return 2;
                } else if (right1 == right2) {
                    result[0] = new int[]{area1[0], area2[1], area1[2], area1[3] + area2[3]};
                    return 1;
                } else {
                    result[0] = new int[]{area1[0], area2[1], area2[2], area1[3] + area2[3]};
                    result[1] = new int[]{right2, area1[1], right1 - right2, area1[3]};
                    return 2;
                }
            }
        }
    }

    /**
     * Joins the area at areaID with a neighbour of the same top and height whose edge touches it:
     * first one on the right, then one on the left. When the left merge happens, the area at
     * areaID is removed and the left neighbour absorbs it, including any width gained from the
     * right merge.
     */
    private void tryMergeAreasHorz(int areaID) {
        int[] checkArea = remainAreas.get(areaID);
        int areaRight = checkArea[0] + checkArea[2];
        // Because of the left-then-top order, the scan can stop once a left edge lies past
        // areaRight. Removing an entry after areaID does not shift areaID.
        for (int i = areaID + 1; i < remainAreas.size(); i++) {
            int[] rightArea = remainAreas.get(i);
            if (rightArea[0] == areaRight) {
                if (rightArea[1] == checkArea[1]) {
                    if (rightArea[3] == checkArea[3]) {
                        checkArea[2] += rightArea[2];
                        remainAreas.remove(i);
                        break;
                    }
                }
            } else if (rightArea[0] > areaRight) {
                break;
            }
        }

        // No early stop here, because areas to the left with a smaller left edge can have any
        // width.
        for (int i = areaID - 1; i >= 0; i--) {
            int[] leftArea = remainAreas.get(i);
            if (leftArea[0] + leftArea[2] == checkArea[0] && leftArea[1] == checkArea[1] && leftArea[3] == checkArea[3]) {
                leftArea[2] += checkArea[2];
                remainAreas.remove(areaID);
                break;
            }
        }
    }

    /**
     * Scans for pairs whose horizontal spans meet inside the window [areaMin, areaMax) and where
     * one rectangle's bottom equals the other's top. Each such pair is replaced with the pieces
     * from mergeVertAreas, and the window grows to cover the merged pair. A final horizontal pass
     * runs only if at least one merge happened.
     */
    private void tryMergeAreasVert(int areaMin, int areaMax) {
        // try to merge the vertical overlapping area
        // overlapping area may seperated into max 3 areas
        boolean areaMerged = false;
        for (int i = 0; i < remainAreas.size() - 1; i++) {
            int[] area1 = remainAreas.get(i);
            int area1Right = area1[0] + area1[2];
            if (area1Right > areaMin) {
                // The list is sorted by left edge, so no later area can start before areaMax.
                if (area1[0] >= areaMax) break;

                for (int j = i + 1; j < remainAreas.size(); j++) {
                    int[] area2 = remainAreas.get(j);
                    if (area2[0] >= area1Right) break;
                    // area2 starts before area1's right edge, so the two overlap horizontally.
                    // This test requires only that they touch vertically, in either order.
                    if (area2[1] + area2[3] == area1[1] || area1[1] + area1[3] == area2[1]) {
                        // widen the region to be checked
                        areaMin = Math.min(area1[0], areaMin);
                        areaMax = Math.max(area2[0] + area2[2], areaMax);

                        int[][] mergedAreas = new int[3][];
                        int result = mergeVertAreas(area1, area2, mergedAreas);
                        remainAreas.remove(j);

                        // replace area1 with new area
                        System.arraycopy(mergedAreas[0], 0, area1, 0, 4);

                        // add new area(s) to the list
                        for (int t = 1; t < result; t++) {
                            // The extra pieces start at or right of area2's old left edge, so the
                            // sorted insertion can begin at j instead of 0.
                            addArea(mergedAreas[t], j);
                        }

                        // recheck area1 for modification from new merged region since it may contain more than one
                        i--;
                        areaMerged = true;
                        break;
                    }
                }
            }
        }


        // then try to merge horizontal separated area
        if (areaMerged) {
            // Full pass over the list. After a merge, area1Right grows and j is stepped back, so a
            // chain such as widths 10+20+30 at the same top and height collapses into one 60-wide
            // area.
            for (int i = 0; i < remainAreas.size() - 1; i++) {
                int[] area1 = remainAreas.get(i);
                int area1Right = area1[0] + area1[2];
                for (int j = i + 1; j < remainAreas.size(); j++) {
                    int[] area2 = remainAreas.get(j);
                    if (area2[0] > area1Right) break;
                    if (area2[0] == area1Right) {
                        if (area2[1] == area1[1]) {
                            if (area2[3] == area1[3]) {
                                area1[2] += area2[2];
                                area1Right += area2[2];
                                remainAreas.remove(j);
                                j--;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Orders by left edge, then by top edge. Returns 0 only when both are equal, and otherwise 1
     * when area1 does not come first.
     */
    private int compareRect(int[] area1, int[] area2) {
        // compare area left of area1 with area2
        if (area1[0] < area2[0]) return -1;

        // compare area top of area1 with area2
        if (area1[0] == area2[0]) {
            if (area1[1] < area2[1]) return -1;
            if (area1[1] == area2[1]) {
                return 0;
            }
        }

        return 1;
    }

    /**
     * Inserts before the first entry at or after start that does not sort before newArea, and
     * returns that index. Entries before start are not checked, so they must already sort before
     * newArea. Example: lefts [0,50,80] with a new left of 60 from start 0 gives index 2.
     */
    private int addArea(int[] newArea, int start) {
        int insertID = start;

        // keep the list sorted by left, then top
        for (; insertID < remainAreas.size(); insertID++) {
            if (compareRect(newArea, remainAreas.get(insertID)) > 0) continue;
            break;
        }

        remainAreas.add(insertID, newArea);

        return insertID;
    }

    /**
     * 从当前位置向右找这样的一组相邻矩形，它们在水平方向上排成一行，垂直方向上的公共部分不小于目标高度
     * 每个矩形的宽度不一，并且总和必须不小于传递的目标宽度
     *
     * @param baseArea 对齐基准点
     * @param baseID   矩形编号
     * @param minWidth 所有矩形的宽度总和需要不小于此目标宽度
     * @param minHeight 所有矩形垂直方向公共部分的高度需要不小于此目标高度
     * @return 第一个元素为公共部分的顶部坐标，其余为矩形编号；找不到时返回null
     */
    private int[] findMergePlan(int[] baseArea, int baseID, int minWidth, int minHeight) {
        // Greedy walk to the right. At each contact edge, the first area in list order that keeps
        // the shared vertical span at least minHeight is taken, and earlier choices are never
        // revisited. Example: base {0,0,30,100} with a 50x40 need and next area {30,20,40,50} give
        // a span from 20 to 70 (50 tall) and remaining width 50-30-40=-20, so the result is [20,
        // baseID, i].
        List<Integer> rows = new ArrayList<>();

        rows.add(baseID);

        int alignTop = baseArea[1];
        int alignBottom = baseArea[1] + baseArea[3];
        int remainWidth = minWidth - baseArea[2];
        int contactLeft = baseArea[0] + baseArea[2];

        for (int i = baseID + 1; i < remainAreas.size(); i++) {
            int[] nextArea = remainAreas.get(i);
            // An area on the contact edge that makes the span too short is skipped, and another
            // area at the same x further down the list may still fit.
            if (nextArea[0] == contactLeft) {
                int newAlignTop = Math.max(alignTop, nextArea[1]);
                int newAlignBottom = Math.min(alignBottom, nextArea[1] + nextArea[3]);
                if (newAlignBottom - newAlignTop >= minHeight) {
                    rows.add(i);
                    remainWidth -= nextArea[2];
                    if (remainWidth <= 0) {
                        // found !
                        // convert array list to integer array
                        int[] rtnvalue = new int[rows.size() + 1];
                        rtnvalue[0] = newAlignTop;

                        for (int j = 0; j < rows.size(); j++) {
                            rtnvalue[j + 1] = rows.get(j);
                        }

                        return rtnvalue;
                    }

                    // record for next round
                    contactLeft += nextArea[2];
                    alignTop = newAlignTop;
                    alignBottom = newAlignBottom;
                }
            } else {
                // Areas with a smaller left edge are stepped over. A larger left edge means
                // nothing touches the contact edge any more.
                if (nextArea[0] > contactLeft) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * 在指定area编号上，找到尺寸符合的矩形区域进行填充，填充后，系统自动查找合并可行的
     * 剩余矩形区域
     *
     * @param areaID 矩形区域
     * @param width    填充区域的宽度
     * @param height   填充区域的高度
     * @param areaUpdated 是否真正占用该区域
     * @return int[]  放入区域的坐标x，y，当前区域剩余的碎片区域
     */
    private int[] useArea(int areaID, int width, int height, boolean areaUpdated) {
        // Places the image at the top of the given area, or across a row of touching areas when it
        // is too narrow. Returns {x, y, waste}, where waste estimates the area left in strips
        // under 40 pixels. Only when areaUpdated is true does it change remainAreas.
        int[] checkArea = remainAreas.get(areaID);
        // Every layout starts from this area's top-left (or the shared top), so a shorter area
        // cannot host the image.
        if (checkArea[3] < height) return null;

        int[] newAreas = new int[3];

        if (checkArea[2] >= width) {
            // put the object to current rectangle area
            newAreas[0] = checkArea[0];
            newAreas[1] = checkArea[1];

            // gaps narrower than 40 pixels are counted as waste
            if (checkArea[2] - width < 40) {
                // Example: width 100 with an image 70x20 gives (100-70)*20 = 600. With width 200
                // the 130-pixel leftover is still usable, so the waste is 0.
                newAreas[2] = (checkArea[2] - width) * height;
            }else {
                newAreas[2] = 0;
            }

            if (areaUpdated) {
                // update current area rectangle
                if (checkArea[2] == width) {
                    checkArea[1] += height;
                    checkArea[3] -= height;
                } else {
                    // The area is split: the right part keeps the full original height as its own
                    // rectangle, and the left part narrows to the image width and moves down below
                    // the image.
                    int[] sepArea = new int[]{checkArea[0] + width, checkArea[1], checkArea[2] - width, checkArea[3]};

                    checkArea[1] += height;
                    checkArea[3] -= height;
                    checkArea[2] = width;

                    // add new area to the list, then sort
                    addArea(sepArea, areaID + 1);
                }

                // if height of current area becomes 0, remove it, or try to merge
                // with neighbor areas
                if (checkArea[3] == 0)
                    remainAreas.remove(areaID);
                else {
                    // The shrunk area now has a new top and height, which may line up with a
                    // neighbour's.
                    tryMergeAreasHorz(areaID);
                }
            }

            return newAreas;
        } else {
            // check if these is not very big waste
            // find comboed plan, result contains the rectangle numbers
            int[] comboPlan = findMergePlan(checkArea, areaID, width, height);
            // The image does not fit even across touching areas, so this area is not a candidate.
            if (comboPlan == null) return null;

            newAreas[0] = checkArea[0];
            newAreas[1] = comboPlan[0];
            newAreas[2] = 0;

            for (int j = 1; j < comboPlan.length; j++) {
                int[] curArea = remainAreas.get(comboPlan[j]);
                // curWidth is the part of this area covered by the image, which is limited by the
                // image's right edge. For the last area this may be less than the area's width.
                int curWidth = Math.min(newAreas[0] + width - curArea[0], curArea[2]);

                // discard
                if (comboPlan[0] - curArea[1] < 40
                        || (curArea[2] >= 40 && curWidth < 40)) {
                    // Counts the strip above the image when it is under 40 tall, or when only a
                    // sliver under 40 wide of a wider area is used. The next test does the same
                    // for the strip below.
                    newAreas[2] += (comboPlan[0] - curArea[1]) * curWidth;
                }

                // discard
                if ((curArea[1] + curArea[3] - comboPlan[0] - height < 40)
                        || (curArea[2] >= 40 && curWidth < 40)) {
                    newAreas[2] += (curArea[1] + curArea[3] - comboPlan[0] - height) * curWidth;
                }

                if ((j == comboPlan.length - 1) && (curArea[2] - curWidth < 40)) {
                    // For the last area, a leftover under 40 wide to the right is counted at the
                    // area's full height.
                    newAreas[2] += curArea[3] * (curArea[2] - curWidth);
                }
            }

            if (areaUpdated) {
                // update area information
                int[] updatedAreas = new int[comboPlan.length * 2];
                int updatedAreasCount = 0;
                // Processed from the highest index down, so inserting or removing at this index
                // never shifts plan entries still waiting to be handled.
                for (int i = comboPlan.length - 1; i >= 1; i--) {
                    int[] curArea = remainAreas.get(comboPlan[i]);
                    int curWidth = Math.min(newAreas[0] + width - curArea[0], curArea[2]);
                    if (i == comboPlan.length - 1) {
                        if (curArea[2] - curWidth > 0) {
                            addArea(new int[]{curArea[0] + curWidth, curArea[1], curArea[2] - curWidth, curArea[3]},
                                    comboPlan[i] + 1);
                        }
                    }

                    // separate a new small rectangle from current area
                    // comboPlan[0] is always equal to or larger than top
                    if (comboPlan[0] > curArea[1] && curArea[1] + curArea[3] > comboPlan[0] + height) {
                        // Free space remains both above and below the image: the area keeps the
                        // top part and a new bottom part is inserted right after it.
                        int[] sepArea = new int[]{curArea[0], comboPlan[0] + height, curWidth, curArea[1] + curArea[3]
                                - comboPlan[0] - height};
                        // modify current area according
                        curArea[2] = curWidth;
                        curArea[3] = comboPlan[0] - curArea[1];

                        remainAreas.add(comboPlan[i] + 1, sepArea);

                        // modify array infornation
                        for (int j = 0; j < updatedAreasCount; j++) {
                            // Recorded indices belong to later entries, which the insertion
                            // shifted up by one.
                            updatedAreas[j]++;
                        }
                        updatedAreas[updatedAreasCount++] = comboPlan[i] + 1;
                        updatedAreas[updatedAreasCount++] = comboPlan[i];
                    } else if (comboPlan[0] > curArea[1]) {
                        curArea[2] = curWidth;
                        curArea[3] = comboPlan[0] - curArea[1];

                        updatedAreas[updatedAreasCount++] = comboPlan[i];
                    } else if (curArea[1] + curArea[3] > comboPlan[0] + height) {
                        curArea[2] = curWidth;
                        curArea[3] = curArea[1] + curArea[3] - comboPlan[0] - height;
                        curArea[1] = comboPlan[0] + height;

                        updatedAreas[updatedAreasCount++] = comboPlan[i];
                    } else {
                        // The image covers this area's whole height, so it disappears and the
                        // recorded later indices move down by one.
                        remainAreas.remove(comboPlan[i]);

                        // modify array information
                        for (int j = 0; j < updatedAreasCount; j++) {
                            updatedAreas[j]--;
                        }
                    }
                }

                // try to merge the horizontal adjacent region
                for (int i = 0; i < updatedAreasCount; i++) {
                    // Each trimmed area may now line up in top and height with a neighbour.
                    tryMergeAreasHorz(updatedAreas[i]);
                }

            }
            return newAreas;
        }
    }

    public void releaseArea(int[] reloadArea) {
        // The array passed in is itself stored in remainAreas, so later merges may change its
        // contents. Only a vertical merge triggers the horizontal merge pass.
        addArea(reloadArea, 0);
        tryMergeAreasVert(reloadArea[0], reloadArea[0] + reloadArea[2]);
    }

    public void releaseAreas(int[][] reloadAreas) {
        // The window starts empty (left=width, right=0) and grows to cover every released
        // rectangle. With no rectangles, no area passes the window test and nothing is merged.
        int minHorzLeft = width;
        int maxHorzRight = 0;
        for (int i = 0; i < reloadAreas.length; i++) {
            addArea(reloadAreas[i], 0);
            if (reloadAreas[i][0] < minHorzLeft) minHorzLeft = reloadAreas[i][0];
            if (reloadAreas[i][0] + reloadAreas[i][2] > maxHorzRight)
                maxHorzRight = reloadAreas[i][0] + reloadAreas[i][2];
        }
        tryMergeAreasVert(minHorzLeft, maxHorzRight);
    }

    public boolean isEmpty() {
        // True only after all used space has been released and merged back into the single
        // full-texture rectangle.
        if (remainAreas.size() == 1) {
            int[] remainArea = remainAreas.get(0);
            if (remainArea[0] == 0 && remainArea[1] == 0 && remainArea[2] == width && remainArea[3] == height) {
                return true;
            }
        }
        return false;
    }

    public void reload() {
        // The next bind allocates a fresh texture name and empty storage, then uploads only what
        // is queued, so earlier images must be queued again, for example with reloadImages.
        loaded = false;
    }
}
