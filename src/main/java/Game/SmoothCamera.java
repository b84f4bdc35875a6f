package Game;

/**
 * Eases toward the target a quarter of the gap per call.
 */
final class SmoothCamera
{
    public int currentX;
    public int currentY = 0;
    public int velocityX;
    public int velocityY;
    private Hero target;

    SmoothCamera()
    {
        currentX = 0;
        velocityX = velocityY = 0;
        setTarget(null);
    }

    /* Set camera target */
    public final void setTarget(Hero target)
    {
        this.target = target;
    }

    /* Update the camera x position based on the target */
    public final void followX()
    {
        if (target != null)
        {
            // offset the target point by its facing direction
            int targetX = target.x + (((target.flags & 1) != 0) ? -5120 : 5120);
            // Integer division stops the camera within 3 units of the target; for example, a gap
            // of 100 moves 25.
            velocityX = ((targetX - currentX) / 4);
            currentX += velocityX;
        }
    }

    /* Update the camera y position based on the target */
    public final void followY()
    {
        if (target != null)
        {
            int targetY = target.y;
            // Leads four steps ahead only while velY is positive.
            if (target.velY > 0)
            {
                targetY += target.velY * 4;
            }
            velocityY = ((targetY - currentY) / 4);
            currentY += velocityY;
        }
    }
}
