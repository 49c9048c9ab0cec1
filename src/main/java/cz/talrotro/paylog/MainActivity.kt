/*
 * Starts the app by launching the category seeding coroutine in the activity's lifecycle scope,
 * then setting PaylogApp as the Compose content.
 */
package cz.talrotro.paylog

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import cz.talrotro.paylog.data.SeedData
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Seed startovních kategorií pro první instalaci
        lifecycleScope.launch { SeedData.seedIfEmpty(this@MainActivity) }

        // The content is set without waiting for the seeding coroutine, which is cancelled if the
        // activity is destroyed.
        setContent { PaylogApp() }
    }
}
