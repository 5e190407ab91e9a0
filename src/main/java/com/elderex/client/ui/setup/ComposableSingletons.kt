/*
 * Holds five Compose lambdas for the setup screen: a plain label, a bold badge label and three
 * icons. Each one is built once by composableLambdaInstance with a fixed key and tracked set to
 * false. Each is then cast to (Composer, Int) -> Unit, so callers invoke it with a composer and a
 * changed-flags integer. None of them reads parameters or mutable state, so every instance draws
 * the same content whenever it is invoked.
 */
package com.elderex.client.ui.setup

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Composable lambda instances are invoked as (Composer, changed) functions at runtime.
@Suppress("UNCHECKED_CAST")
internal object ComposableSingletons {

    /**
     * Kotlin initializes all five fields together, the first time this nested object is accessed.
     */
    object SetupScreenKt {
        /**
         * Each key is the negation of the digits in the field name. Keep keys distinct, because
         * Compose identifies the lambda's group by its key.
         */
        val lambda_1120906851_app: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -1120906851,
            tracked = false,
            block = @Composable {
                Text(text = "App Token")
            }
        ) as (Composer, Int) -> Unit

        val lambda_472583187_app: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -472583187,
            tracked = false,
            block = @Composable {
                // The 12dp horizontal and 7dp vertical padding applies inside the text's bounds,
                // so any surrounding container gets that inset without adding its own.
                Text(
                    text = "HERMES GO",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold
                )
            }
        ) as (Composer, Int) -> Unit

        val lambda_1224203045_app: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -1224203045,
            tracked = false,
            block = @Composable {
                // A null contentDescription marks the icon as decorative, so accessibility
                // services skip it; the Lock and Link icons are treated the same way.
                Icon(imageVector = Icons.Rounded.Key, contentDescription = null)
            }
        ) as (Composer, Int) -> Unit

        val lambda_2077478389_app: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -2077478389,
            tracked = false,
            block = @Composable {
                // Unlike the Key and Link icons, this icon sets its own 10dp padding and primary
                // tint rather than inheriting the caller's content color.
                Icon(
                    imageVector = Icons.Rounded.Lock,
                    contentDescription = null,
                    modifier = Modifier.padding(10.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        ) as (Composer, Int) -> Unit

        val lambda_1972387612_app: (Composer, Int) -> Unit = composableLambdaInstance(
            key = -1972387612,
            tracked = false,
            block = @Composable {
                Icon(imageVector = Icons.Rounded.Link, contentDescription = null)
            }
        ) as (Composer, Int) -> Unit
    }
}
