/*
 * Orders legacy preferences by comparing the tuples that modelTuple builds from each entry's
 * provider and model.
 */
package com.elderex.client.data.sync

import kotlin.comparisons.compareValues

public class LegacyModelPreferenceComparator : Comparator<LegacyModelPreference> {
    override fun compare(a: LegacyModelPreference, b: LegacyModelPreference): Int {
        return compareValues(modelTuple(a.provider, a.model), modelTuple(b.provider, b.model))
    }
}
