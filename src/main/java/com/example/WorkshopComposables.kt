/*
 * Holds the workshop app's reusable pieces of Compose UI, each stored as a composable lambda in an
 * internal object so screens can pass them straight into slot parameters. themedAppContent places
 * appContent inside MyApplicationTheme, and the remaining values supply top bar, badge, chip,
 * button, search and empty-state content. Each lambda with a RowScope receiver can run only inside
 * a Row scope, such as a Material3 button's content slot. Each LazyItemScope lambda is a lazy-list
 * item. The two empty-state panels wrap their matching message lambdas as Surface content, and no
 * value holds mutable state.
 */
package com.example

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.*
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.*

internal object WorkshopComposables {
    // Root content of the app; themedAppContent passes this lambda to the theme instead of calling
    // the app composable itself.
    internal val appContent: @Composable () -> Unit = {
        NazmiFabricationApp()
    }
    // The theme wraps appContent as its content, so every screen inside the app reads its colours
    // and typography from this theme. Swapping the nesting would leave the app outside the theme.
    internal val themedAppContent: @Composable () -> Unit = {
        MyApplicationTheme(content = appContent)
    }
    // Wraps the workshop top bar in a no-argument lambda so it can be passed to any slot that
    // expects plain composable content.
    internal val topAppBar: @Composable () -> Unit = {
        WorkshopTopAppBar()
    }
    // The content description is the label accessibility services read. The tint is fixed to white
    // rather than taken from the surrounding content colour.
    internal val dismissNotificationIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Dismiss Notification", tint = Color.White)
    }
    // statusBarsPadding keeps the row clear of the status bar before the 16dp/12dp padding is
    // added. Widths: 40dp badge, 12dp gap, then the weighted column takes the rest. On a 360dp
    // screen that leaves 360 − 32 − 40 − 12 = 276dp for the titles.
    internal val topAppBarContent: @Composable () -> Unit = {
        Row( modifier = Modifier .fillMaxWidth() .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment =
                Alignment.CenterVertically, ) {
            // -- Brand initials badge --
            Box( modifier = Modifier .size(40.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White.copy(alpha = 0.12f))
                    .border(1.dp, Color.White.copy(alpha = 0.25f),
                RoundedCornerShape(12.dp)), contentAlignment = Alignment.Center, ) {
                // softWrap off and a single line keep both initials side by side inside the fixed
                // 40dp box.
                Text( text = "RM", color = WorkshopEmeraldBright, fontSize = 15.sp,
                    fontWeight = FontWeight.Black, softWrap = false, maxLines = 1, )
            }
            Spacer(Modifier.width(12.dp))
            // -- Shop title plus developer attribution section --
            Column( modifier = Modifier .weight(1f) ) {
                // Both title lines are limited to one line with an ellipsis. The subtitle below
                // carries the test tag "developer_credit_subtitle", so UI tests that look it up
                // break if the tag changes.
                Text( text = "Rehan Metalworks", color = Color.White, fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold, overflow =
                            TextOverflow.Ellipsis, maxLines = 1, )
                // Developer attribution
                Text( text = "App developed by Imran Siddiqui", modifier =
                        Modifier.testTag("developer_credit_subtitle"), color =
                        WorkshopEmeraldBright, fontSize = 11.sp, fontWeight =
                        FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1, )
            }
        }
    }
    // The padding sits on the Text itself, so this sets the badge's inner spacing. Any background
    // or shape has to come from the caller.
    internal val workshopRegisterBadge: @Composable () -> Unit = {
        Text( text = "WORKSHOP REGISTER", modifier = Modifier .padding(horizontal =
                12.dp, vertical = 4.dp), color = WorkshopNavy, fontSize = 10.sp,
            fontWeight = FontWeight.ExtraBold, letterSpacing = 0.8.sp, softWrap = false,
            maxLines = 1, )
    }
    // Needs a RowScope receiver, which a Material3 button content slot provides. Layout is a 20dp
    // icon, an 8dp gap, then a one-line label.
    internal val addNewEntryButtonContent: @Composable RowScope.() -> Unit = {
        Icon( Icons.Default.Add, "Add New Entry", Modifier.size(20.dp) )
        Spacer(Modifier.width(8.dp))
        Text( text = "+ Add New Entry", fontSize = 15.sp, fontWeight =
                FontWeight.ExtraBold, softWrap = false, maxLines = 1, )
    }
    // Kept to one line with an ellipsis so a narrow search field does not grow taller.
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text( text = "Search customer by name…", color = WorkshopSubtext, fontSize =
                13.sp, overflow = TextOverflow.Ellipsis, maxLines = 1 )
    }
    // Uses the same WorkshopSubtext tint as the placeholder and the clear icon, so the field's
    // hints match.
    internal val searchIcon: @Composable () -> Unit = {
        Icon( Icons.Default.Search, "Search", tint = WorkshopSubtext )
    }
    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon( Icons.Default.Clear, "Clear Search", tint = WorkshopSubtext )
    }
    // White label with its own 12dp/7dp padding. The chip colour behind it is supplied by the
    // caller.
    internal val addCustomerChip: @Composable () -> Unit = {
        Text( text = "+ Add Customer", modifier = Modifier .padding(horizontal =
                12.dp, vertical = 7.dp), color = Color.White, fontSize = 11.sp,
            fontWeight = FontWeight.Black, softWrap = false, maxLines = 1, )
    }
    internal val pendingOrdersChip: @Composable () -> Unit = {
        Text( text = "⏳ PENDING ORDERS", modifier = Modifier .padding(horizontal =
                10.dp, vertical = 4.dp), color = Color.White, fontSize = 11.sp,
            fontWeight = FontWeight.Black, softWrap = false, maxLines = 1, )
    }
    // Icon and text are both tinted white explicitly rather than inheriting the button's content
    // colour. The label text is quoted word for word in noPendingOrdersMessage, so keep the two in
    // sync.
    internal val addPendingOrderButtonContent: @Composable RowScope.() -> Unit = {
        Icon( Icons.Default.Add, "Add Pending Order", Modifier.size(18.dp), tint =
                Color.White )
        Spacer(Modifier.width(6.dp))
        Text( text = "+ Naya Pending Order Daalein", color = Color.White, fontSize =
                14.sp, fontWeight = FontWeight.Black, overflow = TextOverflow.Ellipsis,
            maxLines = 1 )
    }
    // Centred column with 28dp padding: an emoji, a bold heading, then a centred hint, separated
    // by 8dp and 4dp spacers.
    internal val noPendingOrdersMessage: @Composable () -> Unit = {
        Column( modifier = Modifier .padding(28.dp), horizontalAlignment =
                Alignment.CenterHorizontally, ) {
            Text(text = "✅", fontSize = 30.sp)
            Spacer(Modifier.height(8.dp))
            Text( text = "Koi Pending Order Nahi Hai!", color = WorkshopText, fontSize =
                    15.sp, fontWeight = FontWeight.ExtraBold, )
            Spacer(Modifier.height(4.dp))
            // The quoted label must match the text in addPendingOrderButtonContent, including the
            // leading "+".
            Text( text = "Naya order worker ko dene ke liye upar \"+ Naya Pending Order Daalein\" par click karein.", color = WorkshopSubtext, fontSize = 12.sp, textAlign = TextAlign.Center )
        }
    }
    // Padding is applied before the border, so the outline is drawn inside the 16dp side inset.
    // The border uses the same 18dp shape as the Surface, so it follows the rounded corners.
    internal val noPendingOrdersPanel: @Composable LazyItemScope.() -> Unit = {
        // -- Empty pending orders panel --
        Surface( modifier = Modifier .fillMaxWidth() .padding(horizontal = 16.dp)
                .border(1.dp, WorkshopBorder, RoundedCornerShape(18.dp)), shape =
                RoundedCornerShape(18.dp), color = Color.White, content = noPendingOrdersMessage )
    }
    internal val topCoverBadge: @Composable () -> Unit = {
        Text( text = "TOP COVER", modifier = Modifier .padding(horizontal = 10.dp,
                vertical = 4.dp), color = Color.White, fontSize = 11.sp, fontWeight =
                FontWeight.Black, softWrap = false, maxLines = 1, )
    }
    // No tint is set here, so icon and text take the enclosing button's content colour, unlike the
    // pending-order button.
    internal val addTopCoverEntryButtonContent: @Composable RowScope.() -> Unit = {
        Icon( Icons.Default.Add, "Add New Top Cover Entry", Modifier.size(18.dp) )
        Spacer(Modifier.width(8.dp))
        Text(text = "Add New Top Cover Entry", fontSize = 14.sp, fontWeight =
                FontWeight.ExtraBold, maxLines = 1)
    }
    // SpaceBetween pushes the title to the start and the hint to the end. "Recent orders first" is
    // only a label; no sorting happens here.
    internal val fabricationRecordsHeader: @Composable LazyItemScope.() -> Unit = {
        // -- Live Fabrication List Header Title --
        Row( modifier = Modifier .fillMaxWidth() .padding(horizontal = 16.dp,
                vertical = 12.dp), horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically ) {
            Text( text = "FABRICATION RECORDS", color = WorkshopNavy, fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold )
            Text( text = "Recent orders first", color = WorkshopSubtext, fontSize =
                    11.sp )
        }
    }
    // clip(CircleShape) comes before background, so the WorkshopLight fill is painted as a 48dp
    // circle behind the info icon.
    internal val noEntriesMessage: @Composable () -> Unit = {
        Column( modifier = Modifier .padding(28.dp), horizontalAlignment =
                Alignment.CenterHorizontally, ) {
            Box( modifier = Modifier .size(48.dp) .clip(CircleShape)
                    .background(WorkshopLight), contentAlignment =
                    Alignment.Center, ) {
                Icon( Icons.Default.Info, "No Entries", tint = WorkshopNavy )
            }
            Spacer(Modifier.height(10.dp))
            Text( text = "No Top Cover Entries Yet", color = WorkshopText, fontSize =
                    16.sp, fontWeight = FontWeight.ExtraBold )
            Spacer(Modifier.height(4.dp))
            // The quoted label must match the text in addTopCoverEntryButtonContent.
            Text( text = "Tap \"Add New Top Cover Entry\" above to record measurements, sheet gauge, pieces, and weight.", color = WorkshopSubtext, fontSize = 12.sp, textAlign = TextAlign.Center )
        }
    }
    // Same structure as noPendingOrdersPanel, with noEntriesMessage as its content.
    internal val noEntriesPanel: @Composable LazyItemScope.() -> Unit = {
        // -- Empty top cover entries panel --
        Surface( modifier = Modifier .fillMaxWidth() .padding(horizontal = 16.dp)
                .border(1.dp, WorkshopBorder, RoundedCornerShape(18.dp)), shape =
                RoundedCornerShape(18.dp), color = Color.White, content = noEntriesMessage )
    }
    // The three row-action icons share an 18dp size and differ by tint: WorkshopEmerald for share,
    // WorkshopNavy for edit, WorkshopRed for delete.
    internal val shareChallanIcon: @Composable () -> Unit = {
        Icon( Icons.Default.Share, "Share Challan", Modifier.size(18.dp), tint =
                WorkshopEmerald )
    }
    internal val editOrderIcon: @Composable () -> Unit = {
        Icon( Icons.Default.Edit, "Edit Order", Modifier.size(18.dp), tint =
                WorkshopNavy )
    }
    internal val deleteOrderIcon: @Composable () -> Unit = {
        Icon( Icons.Default.Delete, "Delete Order", Modifier.size(18.dp), tint =
                WorkshopRed )
    }
    // Compact button content: a 15dp icon, a 4dp gap and an 11sp label that never wraps, so it
    // fits a small button.
    internal val completeOrderButtonContent: @Composable RowScope.() -> Unit = {
        Icon( Icons.Default.Check, "Complete Order", Modifier.size(15.dp) )
        Spacer(Modifier.width(4.dp))
        Text( text = "Complete & Weight", fontSize = 11.sp, fontWeight = FontWeight
            .Black, softWrap = false, maxLines = 1, )
    }
}
