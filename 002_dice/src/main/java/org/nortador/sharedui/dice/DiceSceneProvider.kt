package org.nortador.sharedui.dice

import javafx.scene.AmbientLight
import javafx.scene.Group
import javafx.scene.Node
import javafx.scene.PerspectiveCamera
import javafx.scene.PointLight
import javafx.scene.Scene
import javafx.scene.SceneAntialiasing
import javafx.scene.SubScene
import javafx.scene.paint.Color
import mu.KLogger
import mu.KotlinLogging
import org.nortador.sharedui.dice.domain.DiceResult
import org.nortador.sharedui.viewmodels.usecases.GetApplicationScreen
import org.jetbrains.annotations.VisibleForTesting

/**
 * Provider for creating the 3D dice rendering scene.
 *
 * This class manages the creation of a [Scene] containing all visual components
 * for displaying rolled dice in 3D space, including:
 * - Dice objects at calculated positions
 * - Lighting to illuminate the scene
 * - Camera looking at the dice
 *
 * @param getApplicationScreen Use case for retrieving screen dimensions
 */
class DiceSceneProvider(private val getApplicationScreen: GetApplicationScreen) {

    private val logger: KLogger = KotlinLogging.logger { }

    companion object {
        /** Horizontal spacing between dice in 3D space */
        const val SPACE_BETWEEN_DICE = 25.0
    }

    /**
     * Creates a complete 3D scene with dice, lighting, and camera.
     *
     * Process:
     * 1. Creates visual representations of each die with roll results
     * 2. Calculates positions to center dice horizontally
     * 3. Adds lighting and camera
     * 4. Combines everything into a [SubScene] within a [Scene]
     *
     * The scene background is transparent to allow overlay on other content.
     *
     * @param results List of [DiceResult] objects to display
     * @param width Scene width (default: full screen visual bounds)
     * @param height Scene height (default: full screen visual bounds)
     * @return Configured [Scene] ready for display
     */
    fun createDiceScene(
        results: List<DiceResult>,
        width: Double = getApplicationScreen().visualBounds.width,
        height: Double = getApplicationScreen().visualBounds.height
    ): Scene {
        // Create visual dice objects
        val dice = results.mapIndexedNotNull { index, (sides, result) ->
            when (sides) {
                6 -> Die6().apply {
                    roll(result)
                    // Position comes from the index in results, not among the dice that are built,
                    // so a skipped entry keeps its empty slot in the row.
                    val coordinates = calculateDiceCoordinates(index, results.size)
                    move(coordinates.first, coordinates.second, 0.0)
                }
                else -> {
                    // Only six-sided dice are drawn; other entries are logged and dropped rather
                    // than failing the whole scene.
                    logger.warn { "Unsupported number of sides: $sides" }
                    null
                }
            }
        }

        // Create lighting
        val pointLight = PointLight(Color.WHITE).apply {
            // Negative Y is up in JavaFX, so the light shines from upper left, in front of the
            // dice.
            translateX = -200.0
            translateY = -200.0
            translateZ = -400.0
        }
        // Grey ambient light keeps faces turned away from the point light visible.
        val ambientLight = AmbientLight(Color.rgb(100, 100, 100))

        // Create camera
        val camera = PerspectiveCamera(true).apply {
            // With a fixed eye, translateZ is the camera position, so dice at Z=0 sit 500 units
            // away, inside the 0.1–1000 clip range.
            translateZ = -500.0
            nearClip = 0.1
            farClip = 1000.0
        }

        // Assemble 3D scene
        val sceneContent = mutableListOf<Node>().apply {
            addAll(dice)
            add(pointLight)
            add(ambientLight)
        }

        // The depth buffer lets nearer die faces hide farther ones.
        val subScene = SubScene(
            Group(*sceneContent.toTypedArray()),
            width,
            height,
            true,
            SceneAntialiasing.BALANCED
        ).apply {
            this.camera = camera
            fill = Color.TRANSPARENT
        }

        return Scene(Group(subScene)).apply {
            // Both fills must stay transparent, or either layer would cover the content beneath.
            fill = Color.TRANSPARENT
        }
    }

    /**
     * Calculates the position for a die in the dice row.
     *
     * Dice are arranged horizontally with fixed spacing, centered around X=0.
     * This method uses simple horizontal alignment where all dice have Y=0.
     * For a single die, it is positioned at the world origin (0, 0, 0).
     *
     * Example for 3 dice with 45 unit spacing:
     * ```
     * Die 0: -45
     * Die 1:  0
     * Die 2: 45
     * ```
     *
     * @param current Index of the current die (0-based)
     * @param total Total number of dice in the roll
     * @return Pair with (x, y) coordinates for die placement
     */
    @VisibleForTesting
    fun calculateDiceCoordinates(current: Int, total: Int): Pair<Double, Double> {
        // The formula below also gives 0 for one die; createDiceScene never calls this with zero
        // dice.
        if (total == 1) return 0.0 to 0.0
        val spacing = 45.0
        // For 4 dice: width 3 * 45 = 135, start -67.5, giving x = -67.5, -22.5, 22.5, 67.5.
        val totalWidth = (total - 1) * spacing
        val startX = -totalWidth / 2.0
        val x = startX + current * spacing
        return x to 0.0
    }
}
