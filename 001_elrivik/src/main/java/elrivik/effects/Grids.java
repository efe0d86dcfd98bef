/*
 * Runs three cellular-automaton grids with cells of 16 by 16 pixels, draws them blended in black
 * each frame, and then finds the densest spot of live cells across all three. That spot is
 * published in hotX and hotY as a fraction of the grid size, so it can be read after each draw.
 */
package elrivik.effects;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.math.Matrix44;

import elrivik.effects.ca.Grid;
import elrivik.effects.ca.GridDrawer;

public class Grids {
	Grid[] grids;
	GridDrawer gridDrawer;
	GL3 gl3;
	
	public double hotX;
	public double hotY;
	
	int width;
	int height;
	
	int[][] counts;
	
	public Grids(GL3 gl3, int width, int height) {
		this.width = width;
		this.height = height;
		this.gl3 = gl3;
		
		grids = new Grid[3];
		for(int i = 0; i < grids.length; ++i) {
			// Integer division: a 1280 by 720 area gives 80 by 45 cells, and any remainder below
			// 16 pixels is dropped.
			grids[i] = new Grid(width/16, height/16);
			grids[i].useAnimations = true;
		}
		
		gridDrawer = new GridDrawer(gl3,width,height);
		gridDrawer.useSliding = true;
		gridDrawer.useHatchings = true;
		gridDrawer.useFading = false;
		
		counts = new int[height/16][width/16];
	}
	
	public void draw(Matrix44 projection, Matrix44 view, double intensity) {
		gl3.glEnable(GL3.GL_BLEND);
		// Standard alpha blending, which stays enabled after draw returns.
		gl3.glBlendFunc(GL3.GL_SRC_ALPHA, GL3.GL_ONE_MINUS_SRC_ALPHA);
		for(int i = 0; i < grids.length; ++i) {
			gridDrawer.color = Color.BLACK;
	
			grids[i].update();

			grids[i].useAnimations = true;
			gridDrawer.useSliding = true;
			gridDrawer.draw(projection,view,grids[i], intensity);
		}	
		
		for(int y = 0; y < height/16; ++y) {
			for(int x = 0; x < width/16; ++x) {
				counts[y][x] = 0;
			}
		}
		
		// Counts only grow while they are summed, so each increment is compared right away; at the
		// end candidates holds exactly the cells with the final maximum, each of them once.
		int maxCount = Integer.MIN_VALUE;
		int maxy = -1;
		int maxx = -1;
		
		List<int[]> candidates = new ArrayList<>();
		
		for(int i = 0; i < grids.length; ++i) {
		
			for(int y = 0; y < height/16; ++y) {
				for(int x = 0; x < width/16; ++x) {
					
					// Counts the live cells of the 3x3 neighbourhood, the cell itself included, in
					// every grid.
					for(int m = -1; m <= 1; ++m) {
						for(int n = -1; n <= 1; ++n) {
							int v = y + m;
							int u = x + n;
							if(u >= 0 
								&& v >= 0 
								&& u < width/16 
								&& v < height/16
								&& grids[i].cells[v][u].alive) {
								
										counts[y][x]++;
										if(counts[y][x] > maxCount) {
											candidates.clear();
											candidates.add(new int[]{x,y});
											maxCount = counts[y][x];
											maxx = x;
											maxy = y;
										} else if(counts[y][x] == maxCount) {
											candidates.add(new int[]{x,y});
										}
									
								}
						}
					}
				}
			}
		
		}
		
		// Uniform pick among ties. The list is empty when no cell is alive, and the hot point then
		// stays where it was.
		if(!candidates.isEmpty()) {
			int[] candidate = candidates.get((int)(candidates.size()*Math.random()));
			
			// Normalised to [0, 1): with 80 columns, column 40 gives hotX = 0.5.
			hotX = (1.0*candidate[0])/(width/16);
			hotY = (1.0*candidate[1])/(height/16);
		}
	}
}
