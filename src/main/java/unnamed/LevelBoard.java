/*
 * Draws an overlay map of a grid built from a fixed set of layouts and handles the keys that leave
 * it. Each layoutData row starts with a row count and a cells-per-row count, followed by one int
 * token per cell. selectLayout copies a row into layouts on first use and makes it current, so it
 * must run before clearMark, clearAllMarks or paint, which all index layouts[curLayout]. clearMark
 * edits only that cached copy, so its changes survive later reselection. paint draws each token's
 * bits as a coloured cell with white edges, then a pulsing circle at the player's cell and a
 * colour legend.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelBoard
{

        public LevelBoard()
        {
        }

        /**
         * n must index layoutData, so it can only be 0 to 7, although layouts has 20 slots. The
         * first call for n allocates curHeight*curWidth ints and copies the tokens that follow the
         * two header values. Later calls only restore the dimensions and reuse that copy, keeping
         * any marks cleared since then. For layout 3, the header 2,10 gives a 20-cell copy.
         */
        public static final void selectLayout(int n)
        {
                if(layouts[n] != null)
                {
                        curHeight = layoutData[n][0];
                        curWidth = layoutData[n][1];
                        curLayout = n;
                        return;
                }
                curLayout = n;
                curHeight = layoutData[n][0];
                curWidth = layoutData[n][1];
                // Sized from the header rather than from the row length, so each row must hold
                // exactly height*width tokens after its header for the copy loop to fit.
                layouts[n] = new int[curHeight * curWidth];
                for(int i = 2; i < layoutData[n].length; i++)
                        layouts[n][i - 2] = layoutData[n][i];

        }

        /**
         * Cells are indexed row*curWidth+col, the same as paint. A cell with bit 8 loses it and
         * gets bit 1 instead.
         */
        public static final void clearMark(int col, int row)
        {
                // Example: a token 0x48 becomes 0x41 and keeps its edge bit 0x40, so paint
                // switches that cell from grey to the 0x8000FF colour.
                if((layouts[curLayout][row * curWidth + col] & 8) != 0)
                {
                        layouts[curLayout][row * curWidth + col] &= ~8;
                        layouts[curLayout][row * curWidth + col] |= 1;
                }
        }

        /**
         * Applies clearMark to every cell of the current layout, so afterwards no cell there
         * carries bit 8.
         */
        public static final void clearAllMarks()
        {
                // curHeight counts rows and curWidth counts cells per row, matching the indexing in
                // clearMark and paint.
                for(int row = 0; row < curHeight; row++)
                {
                        for(int col = 0; col < curWidth; col++)
                                clearMark(col, row);

                }

        }

        /**
         * Draws the game frame first and then the overlay on top of it. offsetX is set here before
         * drawPulse runs, and drawPulse depends on it.
         */
        public static final void paint(Graphics g)
        {
                GameCanvas.renderFrame(g);
                g.setClip(0, 0, 128, 160);
                UiDraw.fillTranslucent(g, 0, 0, 128, 160, 0x80000000);
                // With offsetY 30, the last panel value works out to 160-10-90 = 60.
                Painter.drawPanel(g, new short[] {15, 10, 98, (short)(160 - (offsetY - 20) - 90)}, 0x80000000, 0);
                // Centres the grid. For example, curWidth 16 gives (128-68)/2 = 30.
                offsetX = (128 - (curWidth + 1) * 4) / 2;
                for(int row = 0; row < curHeight; row++)
                {
                        for(int col = 0; col < curWidth; col++)
                        {
                                int drawX = offsetX + col * 5;
                                int drawY = offsetY + row * 5;
                                int token = layouts[curLayout][row * curWidth + col];
                                // The bits are tested in the order 8, 4, 2, 0x10, 0x20, 1, and the
                                // first match picks the colour, so a token with bits 4 and 1 is
                                // drawn red. A token with none of these bits is skipped along with
                                // its edges, so an empty cell draws nothing.
                                if((token & 8) != 0)
                                        g.setColor(8421504);
                                else
                                if((token & 4) != 0)
                                        g.setColor(0xff0000);
                                else
                                if((token & 2) != 0)
                                        g.setColor(65535);
                                else
                                if((token & 0x10) != 0)
                                        g.setColor(0xffff00);
                                else
                                if((token & 0x20) != 0)
                                        g.setColor(0xff00ff);
                                else
                                if((token & 1) != 0)
                                        g.setColor(8388863);
                                else
                                        continue;
                                // The 6-pixel square starts one pixel up and to the left. It
                                // overlaps the 5-pixel cell pitch by one pixel, so neighbouring
                                // cells join.
                                g.fillRect(drawX - 1, drawY - 1, 6, 6);
                                g.setColor(0xffffff);
                                // Wall edges: top, bottom, left, right
                                if((token & 0x40) == 0)
                                        if((token & 0x400) != 0)
                                        {
                                                // Bit 0x40 suppresses the top edge. Otherwise, bit
                                                // 0x400 splits the edge into two penWidth stubs at
                                                // its ends. With penWidth 3 the stubs cover
                                                // drawX-2..drawX and drawX+2..drawX+4, which leaves
                                                // a one-pixel gap at drawX+1 in what would otherwise
                                                // be a 7-pixel line.
                                                g.fillRect(drawX - 2, drawY - 2, penWidth, 2);
                                                g.fillRect(drawX + 4 - penWidth + 1, drawY - 2, penWidth, 2);
                                        } else
                                        {
                                                g.fillRect(drawX - 2, drawY - 2, 7, 2);
                                        }
                                // The bottom, left and right edges follow the same pattern with
                                // bits 0x80/0x800, 0x100/0x1000 and 0x200/0x2000. The bottom and
                                // right edges start at offset 3 and are 2 pixels thick, so they
                                // overlap the square's last two rows or columns.
                                if((token & 0x80) == 0)
                                        if((token & 0x800) != 0)
                                        {
                                                g.fillRect(drawX - 2, drawY + 4 - 1, penWidth, 2);
                                                g.fillRect(drawX + 4 - penWidth + 1, drawY + 4 - 1, penWidth, 2);
                                        } else
                                        {
                                                g.fillRect(drawX - 2, drawY + 4 - 1, 7, 2);
                                        }
                                if((token & 0x100) == 0)
                                        if((token & 0x1000) != 0)
                                        {
                                                g.fillRect(drawX - 2, drawY - 2, 2, penWidth);
                                                g.fillRect(drawX - 2, drawY + 4 - penWidth + 1, 2, penWidth);
                                        } else
                                        {
                                                g.fillRect(drawX - 2, drawY - 2, 2, 7);
                                        }
                                if((token & 0x200) == 0)
                                        if((token & 0x2000) != 0)
                                        {
                                                g.fillRect(drawX + 4 - 1, drawY - 2, 2, penWidth);
                                                g.fillRect(drawX + 4 - 1, drawY + 4 - penWidth + 1, 2, penWidth);
                                        } else
                                        {
                                                g.fillRect(drawX + 4 - 1, drawY - 2, 2, 7);
                                        }
                        }

                }

                // Drawn after the grid so the circle appears on top of the cells.
                drawPulse(g);
                // The legend swatches reuse the cell colours for bits 0x20, 4, 0x10, 8 and 1; the
                // cyan of bit 2 has no entry. These labels use anchor 0, which MIDP treats as
                // TOP|LEFT.
                g.setColor(0xff00ff);
                g.fillRect(13, 120, 10, 10);
                g.setColor(0xffffff);
                g.drawString("La\u0303nh tu\u0323 cu\u0309a m\u00f4\u0323t nho\u0301m", 29, 119, 0);
                g.setColor(0xff0000);
                g.fillRect(13, 98, 10, 10);
                g.setColor(0xffffff);
                g.drawString("L\u01b0u Tr\u1eef \u0111i\u1ec3m", 29, 96, 0);
                g.setColor(0xffff00);
                g.fillRect(74, 98, 10, 10);
                g.setColor(0xffffff);
                g.drawString("Teleport", 87, 96, 0);
                g.setColor(8421504);
                g.fillRect(13, 78, 10, 10);
                g.setColor(0xffffff);
                g.drawString("Kh\u00f4ng n\u00f4\u0309", 29, 75, 0);
                g.setColor(8388863);
                g.fillRect(74, 78, 10, 10);
                g.setColor(0xffffff);
                g.drawString("\u0110\u00e3 \u0111\u01b0\u1ee3c th\u0103m d\u00f2", 87, 75, 0);
                // Anchor 40 is BOTTOM|RIGHT (32|8), so this label hangs from the corner at
                // 128,160.
                g.drawString("Quay tr\u1edf l\u1ea1i", 128, 160, 40);
        }

        // Draws a growing circle at the cell of the current scroll position
        private static void drawPulse(Graphics g)
        {
                // The scroll position is shifted right by 8 bits and divided by 240 (320 for Y) to
                // get a cell index. For example, scrollX 122880 gives 480 and then cell 2, so
                // centerX is offsetX+10 before the adjustment below.
                int cellX = (GameCanvas.player.scrollX >> 8) / 240;
                int cellY = (GameCanvas.player.scrollY >> 8) / 320;
                int centerX = offsetX + cellX * 5;
                int centerY = offsetY + cellY * 5;
                // The decrement and increment net +1, putting the centre one pixel right of drawX,
                // near the middle of the square that spans drawX-1 to drawX+4.
                centerX--;
                centerX += 2;
                int arcX = centerX - pulseRadius;
                centerY--;
                centerY += 2;
                int arcY = centerY - pulseRadius;
                g.setColor(16777215);
                // drawArc takes a bounding box, so the box starts radius pixels left of and above
                // the centre and is 2*radius wide.
                g.drawArc(arcX, arcY, pulseRadius * 2, pulseRadius * 2, 0, 360);
                // The radius grows by one per paint and wraps from 12 back to 2, cycling through
                // 2..11, so the animation speed follows the repaint rate.
                pulseRadius++;
                if(pulseRadius >= 12)
                        pulseRadius = 2;
        }

        public static final void handleInput()
        {
                // If either key is pressed, a set returnToMenu sends control to screen 0 and clears
                // the flag. Otherwise the game changes to state 4.
                if(Input.isPressed(8192) || Input.isPressed(16))
                        if(ShopMenu.returnToMenu)
                        {
                                ShopMenu.setScreen(0);
                                ShopMenu.returnToMenu = false;
                        } else
                        {
                                GameCanvas.setState(4);
                        }
        }

        /**
         * Holds one cached copy per layout index, created by selectLayout and edited by clearMark;
         * a slot stays null until its layout is first selected.
         */
        public static int layouts[][] = new int[20][];
        /**
         * Row count of the current layout, taken from the first header value.
         */
        private static int curHeight;
        /**
         * Cells per row of the current layout, which is also the stride in row*curWidth+col.
         */
        public static int curWidth;
        /**
         * Starts at 0, but layouts[0] stays null until a selectLayout call fills it.
         */
        private static int curLayout = 0;
        /**
         * Source rows in the form [rows, cellsPerRow, tokens...]. They are never written, so every
         * first copy starts from these values.
         */
        public static int layoutData[][] = {
                new int[] {
                        3, 16, 648, 392, 648, 392, 648, 8584, 4744, 904,
                        392, 648, 904, 8584, 4232, 0, 0, 0, 584, 8520, 
                        4680, 8520, 4680, 328, 712, 968, 8648, 4680, 840, 328, 
                        8264, 12300, 4616, 264, 0, 0, 0, 0, 0, 0, 
                        584, 840, 328, 0, 0, 0, 0, 0, 0, 0
                }, new int[] {
                        3, 17, 8328, 4744, 904, 904, 392, 0, 8200, 12296, 
                        12424, 4744, 904, 392, 8200, 4232, 648, 8584, 4104, 72, 
                        712, 968, 968, 8648, 4744, 904, 392, 200, 712, 968, 
                        456, 8200, 12488, 4680, 8520, 4120, 8216, 4680, 840, 840, 
                        328, 584, 840, 8520, 4168, 584, 840, 8520, 12300, 4168, 
                        0, 0, 0
                }, new int[] {
                        4, 15, 8200, 4744, 904, 8584, 12424, 4616, 8456, 4104, 
                        8328, 12424, 4616, 8456, 4616, 8456, 4120, 0, 712, 968, 
                        456, 8264, 4616, 8456, 4232, 200, 8264, 12300, 12424, 4744, 
                        904, 392, 8216, 4680, 840, 8520, 4616, 8456, 4104, 200, 
                        8264, 4616, 264, 200, 712, 968, 456, 0, 0, 520, 
                        776, 776, 776, 264, 8264, 4616, 776, 8456, 12360, 4680, 
                        840, 328
                }, new int[] {
                        2, 10, 0, 0, 0, 0, 0, 0, 0, 680, 
                        8616, 4104, 8216, 4616, 776, 8456, 4616, 776, 8456, 4712, 
                        8552, 4120
                }, new int[] {
                        4, 17, 648, 8584, 12296, 4744, 904, 8584, 4616, 8456, 
                        4744, 8584, 4616, 780, 8456, 4744, 8584, 4744, 392, 712, 
                        8648, 12424, 4680, 840, 8520, 4744, 392, 712, 456, 8200, 
                        4616, 8456, 4680, 8520, 4680, 328, 584, 328, 8264, 4744, 
                        904, 392, 712, 8648, 4680, 8520, 4232, 648, 904, 392, 
                        648, 8584, 4104, 8216, 4616, 8456, 4680, 840, 328, 584, 
                        8520, 4616, 8456, 4168, 584, 840, 8520, 4680, 8520, 4120
                }, new int[] {
                        4, 14, 536, 8456, 4744, 8584, 12300, 4744, 8584, 4744, 
                        8584, 4744, 392, 0, 0, 0, 648, 8584, 4680, 328, 
                        0, 584, 8520, 4680, 8520, 4808, 8648, 4744, 904, 392, 
                        584, 8520, 4104, 8328, 4744, 392, 8200, 12296, 12424, 4680, 
                        328, 712, 968, 456, 8216, 4616, 8456, 4168, 584, 8520, 
                        4616, 8456, 4168, 8200, 12296, 4680, 840, 328
                }, new int[] {
                        4, 16, 648, 8584, 12296, 4744, 904, 8584, 4616, 776, 
                        776, 8456, 4744, 392, 8200, 4744, 8584, 4104, 584, 8520, 
                        12424, 4680, 840, 328, 648, 8584, 4104, 8200, 4680, 8520, 
                        12300, 4680, 8520, 4232, 8216, 12296, 12360, 4104, 648, 8584, 
                        4808, 8648, 4616, 8456, 12424, 4744, 904, 904, 8584, 4296, 
                        8216, 4616, 776, 8456, 4680, 328, 584, 8520, 4616, 8456, 
                        4168, 584, 840, 840, 8520, 4168
                }, new int[] {
                        2, 9, 0, 0, 0, 0, 0, 0, 0, 680, 
                        424, 8216, 4616, 776, 8456, 4616, 776, 8456, 4712, 360
                }
        };
        /**
         * Recomputed by every paint to centre the grid; the value 50 holds only before the first
         * paint.
         */
        public static int offsetX = 50;
        /**
         * Top y of row 0 in paint and drawPulse, and also part of the panel height.
         */
        public static int offsetY = 30;
        /**
         * Length of each end stub of a split edge: 3 leaves a one-pixel gap in the 7-pixel edge,
         * while 4 or more closes it.
         */
        public static int penWidth = 3;
        /**
         * Current circle radius, kept between calls so that each paint draws the next step.
         */
        private static int pulseRadius = 2;

        static
        {
                int selected[][] = {
                        new int[] {
                                -1, -1
                        }, new int[] {
                                -1, -1
                        }, new int[] {
                                -1, -1
                        }, new int[] {
                                16, 0, 0, 1, 12, 1
                        }, new int[] {
                                11, 0, 12, 2
                        }, new int[] {
                                9, 0
                        }, new int[] {
                                4, 0, 5, 0, 11, 0
                        }, new int[] {
                                0, 0, 11, 2, 2, 3
                        }, new int[] {
                                9, 0
                        }, new int[] {
                                0, 3, 13, 4, 12, 1
                        }, new int[] {
                                0, 2
                        }, new int[] {
                                9, 0
                        }, new int[] {
                                -1, -1
                        }, new int[] {
                                -1, -1
                        }, new int[] {
                                9, 0
                        }, new int[] {
                                2, 2
                        }, new int[] {
                                9, 1, 12, 0
                        }, new int[] {
                                0, 1, 0, 4, 8, 2
                        }, new int[] {
                                12, 0
                        }, new int[] {
                                -1, -1
                        }, new int[0]
                };
        }

}
