/*
 * Checks that SRMManager.saveData stores apiData and that loadData restores it into DataRepository
 * after both the in-memory data and the repository card have been cleared.
 */
package com.norlelio.thefoodpurveyor.manager_srm

import com.norlelio.thefoodpurveyor.services.DataRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SRMManagerCacheTest {

    /**
     * The arguments used here are the id, the receipt "R$id", the transaction type and, last, the
     * parent id, where 0 marks a top-level row.
     */
    private fun transaction(id: Int, type: String, parent: Int) =
        Transaction(id, Date(), "10:00:00", type, "OUT1", "Outlet", "R$id", 10, null, null, null, null, parent)

    @Test
    fun savedDataIsReloadedIntoTheRepository() {
        SRMManager.apiData = SRMData(
            card = Card("6000123", "Ana", "1250", null),
            genders = listOf(SystemCode("M", "Male", null, "gender", "1"), SystemCode("F", "Female", null, "gender", "1")),
            transactionHistories = listOf(
                transaction(1, "PURCHASE", 0),
                transaction(2, "ADDITIONAL REWARDS", 1),
                transaction(3, "PURCHASE DETAIL", 1)
            )
        )
        SRMManager.saveData()

        // Clearing both first means the asserted values can only come from what saveData stored.
        SRMManager.apiData = SRMData()
        DataRepository.card.value = null
        SRMManager.loadData()

        assertEquals("6000123", DataRepository.card.value?.cardNo)
        // The balance string "1250" comes back formatted with a thousands separator as "1,250".
        assertEquals("1,250", DataRepository.card.value?.getTotalPointsBALText())
        assertEquals(setOf("M", "F"), DataRepository.genders.value?.keys)
        // child rows are kept only for additional rewards
        assertEquals(setOf(1, 2), DataRepository.transactionHistories.value?.keys)
    }
}
