/*
 * Tests DiceSceneProvider with a running JavaFX toolkit. The scene's root holds one SubScene, and
 * that SubScene's root holds the Die6 nodes. Only six-sided results get a die. facing counts the
 * pips on a die's camera-side face, after the die's own rotation, to tell which face was rolled.
 * Without an explicit size, the SubScene takes the primary screen's visual bounds.
 */
package org.nortador.sharedui.dice

import javafx.application.Platform
import javafx.scene.Group
import javafx.scene.Scene
import javafx.scene.SubScene
import javafx.scene.paint.Color
import javafx.scene.shape.Sphere
import javafx.stage.Screen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.nortador.sharedui.dice.domain.DiceResult

class DiceSceneProviderTest {
    companion object {
        /**
         * Platform.startup throws IllegalStateException if the toolkit is already running in this
         * JVM, so that case is ignored.
         */
        @JvmStatic @BeforeAll fun startFx() = try { Platform.startup {} } catch (_: IllegalStateException) {}
    }

    /**
     * Expects the scene root to be a Group with a single SubScene child.
     */
    private fun subScene(scene: Scene) = (scene.root as Group).children.single() as SubScene
    /**
     * Only Die6 children are counted, so other nodes in the SubScene do not affect the result.
     */
    private fun dice(sub: SubScene) = (sub.root as Group).children.filterIsInstance<Die6>()

    /** Pips nearest the camera: those on the die's -Z face. */
    private fun facing(die: Die6) = die.children.filterIsInstance<Sphere>()
        .count { die.localToParent(it.translateX, it.translateY, it.translateZ).z - die.translateZ < -10 }

    @Test
    fun `six-sided dice stand in a centred row and show their results on transparent fills`() {
        // The third result has 4 sides, so only two Die6 are expected.
        val results = listOf(DiceResult(6, 3), DiceResult(6, 5), DiceResult(4, 2))
        // The screen lambda fails if called, so an explicit width and height must not look up the
        // screen.
        val scene = DiceSceneProvider { error("no screen needed") }.createDiceScene(results, 300.0, 200.0)
        val sub = subScene(scene)
        // The two dice are expected at x = -45 and x = 0, in the order of the results.
        assertEquals(listOf(-45.0, 0.0), dice(sub).map { it.translateX })
        assertEquals(listOf(3, 5), dice(sub).map(::facing))
        // Rolling each value 1 to 6 must bring the face with that many pips toward the camera.
        assertEquals((1..6).toList(), (1..6).map { facing(Die6().apply { roll(it) }) })
        assertEquals(listOf(Color.TRANSPARENT, Color.TRANSPARENT), listOf(scene.fill, sub.fill))
        assertEquals(300.0 to 200.0, sub.width to sub.height)
    }

    @Test
    fun `the scene is sized from the screen by default`() {
        val bounds = Screen.getPrimary().visualBounds
        // No size is passed here, so the SubScene is expected to take the primary screen's visual
        // bounds.
        val sub = subScene(DiceSceneProvider { Screen.getPrimary() }.createDiceScene(listOf(DiceResult(6, 1))))
        assertEquals(bounds.width to bounds.height, sub.width to sub.height)
    }
}
