-- Stand-in for the vendor's launcher game (App_Launcher.tr), served by DownloadServer: it greets the
-- player and starts the game whose QR code the player scans.
local width, height = 0, 0
local button = { x = 0, y = 0, w = 0, h = 0 }

function SetBounds(b)
  width, height = b.width, b.height
  button = { x = math.floor(width / 8), y = math.floor(height * 5 / 8), w = math.floor(width * 3 / 4), h = math.floor(height / 8) }
  model.page = 'main'
end

function Paint(g)
  g:SetColor(0.1, 0.2, 0.4, 1)
  g:FillRect(0, 0, width, height)
  g:SetColor(1, 1, 1, 1)
  g:DrawText(nil, 'Example Experience', 28, 0, math.floor(height / 8), width, math.floor(height / 8), Alignment.Center, true)
  g:DrawText(nil, 'Hello ' .. (model.name or ''), 18, 0, math.floor(height / 4), width, math.floor(height / 8), Alignment.Center, true)
  g:SetColor(0.95, 0.6, 0.1, 1)
  g:FillRect(button.x, button.y, button.w, button.h)
  g:SetColor(1, 1, 1, 1)
  g:DrawText(nil, 'Scan a game', 20, button.x, button.y, button.w, button.h, Alignment.Center, true)
end

function Pressed(id, x, y)
end

function Released(id, x, y)
  if x >= button.x and x < button.x + button.w and y >= button.y and y < button.y + button.h then
    environment:ScanCode()
  end
end

function ScanCompleted(code)
  environment:LaunchApp(code)
end
