package ordering

import analytics.getOrder
import com.caverock.androidsvg.SVG

/**
 * Orders parts by the order digit of their ids ("#2"), lowest first; parts without one come first.
 */
object LayerComparator : Comparator<SVG.Group?> {
  override fun compare(a: SVG.Group?, b: SVG.Group?) = compareValues(a?.getOrder(), b?.getOrder())
}
