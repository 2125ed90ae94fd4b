/*
 * Cuts a bitmap into an N-column by M-row grid of JigsawPiece objects numbered in row-major order.
 */
package com.evrotia.app.gzrffc.util;

import android.graphics.Bitmap;

import com.evrotia.app.gzrffc.bean.JigsawPiece;

import java.util.ArrayList;

public class ImageUtil {

    public static ArrayList<JigsawPiece> splitImage(Bitmap bmp, int N, int M) {
        ArrayList<JigsawPiece> splitBitmap = new ArrayList<JigsawPiece>();
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        // Integer division drops leftover pixels: a 100x90 image with N=3 and M=2 gives 33x45
        // pieces, so the rightmost pixel column is in no piece, and the piece at row 1, column 2
        // gets index 5 and origin (66,45); zero N or M throws ArithmeticException.
        int childWidth = bmpWidth / N;
        int childHeight = bmpHeight / M;
        // i 为行（共 M 行），j 为列（共 N 列）
        for (int i = 0; i < M; i++) {
            for (int j = 0; j < N; j++) {
                JigsawPiece piece = new JigsawPiece();
                piece.index = i * N + j;
                piece.bitmap = Bitmap.createBitmap(bmp, j * childWidth, i * childHeight, childWidth, childHeight);
                splitBitmap.add(piece);
            }
        }
        return splitBitmap;
    }
    
}
