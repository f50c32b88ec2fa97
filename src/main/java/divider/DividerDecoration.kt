/*
 * Draws the theme's list divider between the rows of a vertical list.
 */
package divider

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

class DividerDecoration(ctx: Context) : DividerItemDecoration(ctx, VERTICAL)
