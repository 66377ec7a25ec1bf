package org.nortador.sharedui.dice

import javafx.scene.Group
import javafx.scene.paint.Color
import javafx.scene.paint.PhongMaterial
import javafx.scene.shape.Box
import javafx.scene.shape.Sphere
import javafx.scene.transform.Rotate

/**
 * A six-sided die: a cube whose pips are small spheres on its faces, opposite faces summing to 7.
 * Unrolled, face 1 looks at the camera (-Z).
 */
class Die6(size: Double = 30.0) : Group() {

    private companion object {
        /** Pips of faces 1..6 as cells of a 3x3 grid, 0 top left to 8 bottom right. */
        val PIPS = listOf("4", "08", "048", "0268", "02468", "023568")

        /** Outward normal of faces 1..6: axis (0 = X, 1 = Y, 2 = Z) and side. */
        val NORMALS = listOf(2 to -1, 1 to -1, 0 to 1, 0 to -1, 1 to 1, 2 to 1)

        /** Turn that brings faces 1..6 to -Z. */
        val TURNS = listOf(
            Rotate.Y_AXIS to 0.0, Rotate.X_AXIS to 90.0, Rotate.Y_AXIS to 90.0,
            Rotate.Y_AXIS to -90.0, Rotate.X_AXIS to -90.0, Rotate.Y_AXIS to 180.0
        )
    }

    init {
        children += Box(size, size, size).apply { material = PhongMaterial(Color.WHITE) }
        val black = PhongMaterial(Color.BLACK)
        NORMALS.forEachIndexed { face, (axis, side) ->
            PIPS[face].forEach { cell ->
                val uv = listOf((cell - '0') % 3 - 1, (cell - '0') / 3 - 1).map { it * size / 4 }.iterator()
                val at = DoubleArray(3) { if (it == axis) side * size / 2 else uv.next() }
                children += Sphere(size / 12, 8).apply {
                    material = black
                    translateX = at[0]
                    translateY = at[1]
                    translateZ = at[2]
                }
            }
        }
    }

    /** Turns the face with [result] pips toward the camera. */
    fun roll(result: Int) {
        require(result in 1..6) { "A six-sided die has no face $result" }
        val (axis, angle) = TURNS[result - 1]
        rotationAxis = axis
        rotate = angle
    }

    /** Places the die's centre at ([x], [y], [z]). */
    fun move(x: Double, y: Double, z: Double) {
        translateX = x
        translateY = y
        translateZ = z
    }
}
